package com.valtarix.AngleCamPro;

import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of Os that ExifInterface(FileDescriptor) needs on the JVM: Robolectric's dup gives
 * null, and closing a JVM stream made over a descriptor closes the descriptor, which Android's
 * streams over a borrowed descriptor don't; such a descriptor is opened again at its next seek.
 */
@Implements(Os.class)
public class ShadowOsFd {
    private static final Map<FileDescriptor, String> PATHS = new WeakHashMap<>();
    private static final List<RandomAccessFile> OPENED = new ArrayList<>();

    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) throws IOException {
        return open(path(fd));
    }

    @Implementation
    protected static void close(FileDescriptor fd) throws IOException {
        new FileInputStream(fd).close();
    }

    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
        if ((int) ReflectionHelpers.getField(fd, "fd") < 0 && PATHS.containsKey(fd)) {
            ReflectionHelpers.setField(fd, "fd", ReflectionHelpers.getField(open(PATHS.get(fd)), "fd"));
        }
        path(fd);
        FileChannel channel = new FileInputStream(fd).getChannel();
        long base = whence == OsConstants.SEEK_CUR ? channel.position() : whence == OsConstants.SEEK_END ? channel.size() : 0;
        channel.position(base + offset);
        return channel.position();
    }

    private static String path(FileDescriptor fd) throws IOException {
        String path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))).toString();
        PATHS.put(fd, path);
        return path;
    }

    private static FileDescriptor open(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        OPENED.add(file);
        return file.getFD();
    }
}
