/*
 * Implements every Watcher callback with an empty body, so an instance ignores create, modify,
 * delete and overflow events; a subclass overrides only those it handles.
 */
package watch.listener;

import cn.hutool.core.io.watch.Watcher;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

public class WatchEventAdapter implements Watcher
{

    @Override public void onCreate(final WatchEvent<?> event, final Path currentPath)
    {

    }

    @Override public void onModify(final WatchEvent<?> event, final Path currentPath)
    {

    }

    @Override public void onDelete(final WatchEvent<?> event, final Path currentPath)
    {

    }

    @Override public void onOverflow(final WatchEvent<?> event, final Path currentPath)
    {

    }
}
