#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched, puts their classes on the class path and makes R for them and the app.
# aapt 1 reads older resources: ids declared as <item>, framework attributes without a format, forward id references as @+id.
set -euo pipefail
# Older code and the ad SDK's screens look up the app's resources through R under their own packages.
t=target; pkgs=(com.bun.miitmdid cj.ad.ly); res=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  mkdir -p $t/classes; [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar")
  [ -d "$d/res" ] && { find "$d/res" -name "*.xml" -exec sed -i -E "s#<id name=\"([^\"]*)\"( */>|></id>)#<item type=\"id\" name=\"\1\"/>#g; s#<attr format=\"[^\"]*\" name=\"android:#<attr name=\"android:#g; s#\"@id/#\"@+id/#g" {} +; res+=(-S "$d/res"); }
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
