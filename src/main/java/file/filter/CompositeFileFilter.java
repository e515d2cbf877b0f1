/*
 * Declares one filter type that plugs into commons-io, java.io, java.nio and PathVisitFilter APIs
 * at once. Implementors supply only the two java.io accept methods. The Path visit form converts
 * its path to a File and delegates to accept(File), and matches in turn goes through that visit
 * form. and, or and negate wrap this filter in commons-io composite filters.
 */
package file.filter;

import compat.PathCompat;

import pathfilter.PathVisitFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;

/**
 * One filter usable as a commons-io IOFileFilter, java.io FileFilter, FilenameFilter, PathVisitFilter
 * or PathMatcher, with accept(File) as the single decision the Path forms route through.
 */
public interface CompositeFileFilter extends IOFileFilter, FileFilter, FilenameFilter, PathVisitFilter, PathMatcher {

    /**
     * Shared zero-length array that implementors can return instead of allocating a new empty one.
     */
    String[] EMPTY_STRINGS = {};

    @Override
    boolean accept(File file);

    @Override
    boolean accept(File dir, String name);

    @Override
    default FileVisitResult accept(Path file, BasicFileAttributes attrs) {
        // A null path counts as rejected without calling accept(File), and attrs is never read.
        return FileFilterSupport.toDefaultFileVisitResult(file != null && accept(PathCompat.toFile(file)));
    }

    default IOFileFilter and(CompositeFileFilter another) {
        return new AndFileFilter(this, another);
    }

    @Override
    default boolean matches(Path path) {
        // Attributes are passed as null, which the visit form ignores; any result other than
        // TERMINATE counts as a match.
        return accept(path, null) != FileVisitResult.TERMINATE;
    }

    default IOFileFilter negate() {
        return new NotFileFilter(this);
    }

    default IOFileFilter or(CompositeFileFilter another) {
        return new OrFileFilter(this, another);
    }

}
