package watch.listener;

import cn.hutool.core.io.watch.e0_2;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

/**
 * Every callback is a no-op, so a subclass overrides only the events it needs.
 */
public class WatchEventAdapter implements e0_2
{

    @Override public void a(final WatchEvent<?> event, final Path currentPath)
    {

    }

    @Override public void b(final WatchEvent<?> event, final Path currentPath)
    {

    }

    @Override public void c(final WatchEvent<?> event, final Path currentPath)
    {

    }

    @Override public void d(final WatchEvent<?> event, final Path currentPath)
    {

    }
}
