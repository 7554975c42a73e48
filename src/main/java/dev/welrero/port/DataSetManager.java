package dev.welrero.port;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The game's data sets: folders under filesDir/datasets, one of them active (its folder name is
 * the preference "active_data_set"), the imports that make them and the saves kept in them.
 *
 * Layout of a set, defined here and nowhere else:
 * <pre>
 * gamedata/                  the game's files (imports store every name in lower case);
 *                            required: gamedata/cars.dat, gamedata/tracks.dat, gamedata/sound.dat
 * gamedata/config/           the game's settings files; controls.cfg among them is the control
 *                            configuration (written by ControlProfile; absent = no configuration)
 * savegame/                  the saves (any files, subfolders allowed)
 * backup/                    saves and settings replaced by an import of saves, as zips
 * </pre>
 * An import copies gamedata/ and, when the source has it, savegame/.
 * Public with DataSet, because LauncherActivity's public Kotlin members expose DataSet.
 */
public final class DataSetManager {

    static final String ACTIVE_KEY = "active_data_set";
    static final String DATA = "gamedata";
    static final String CONFIG = "config";
    static final String CONTROLS = "controls.cfg";
    static final String SAVES = "savegame";
    static final String BACKUP = "backup";
    /** The files a set needs, relative to its folder. */
    static final String[] REQUIRED = {DATA + "/cars.dat", DATA + "/tracks.dat", DATA + "/sound.dat"};

    /** Imports are built in a folder with this prefix beside the sets; list() skips it. */
    private static final String STAGING = ".import-";
    private static final int SECTOR = 2048;

    /** A data set: its folder, whose name is the set's name. */
    public static final class DataSet {
        final String name;
        final boolean active;
        final File folder;

        DataSet(File folder, boolean active) {
            this.name = folder.getName();
            this.active = active;
            this.folder = folder;
        }
    }

    /** Why an import or a saves job failed: reason is the string resource for the status. */
    static final class ImportException extends Exception {
        final int reason;

        ImportException(int reason, String detail) {
            super(detail);
            this.reason = reason;
        }

        ImportException(int reason, Throwable cause) {
            super(cause);
            this.reason = reason;
        }

        String describe(Context context) {
            return context.getString(reason);
        }
    }

    /** Import progress: a percent, or -1 while the total is unknown. Called on the import's thread. */
    interface Progress {
        void update(int percent);
    }

    private final Context context;

    DataSetManager(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- Sets --------------------------------------------------------------------------------

    File root() {
        return new File(context.getFilesDir(), "datasets");
    }

    /** The sets, sorted by name. */
    List<DataSet> list() {
        String active = GamePreferences.get(context).getString(ACTIVE_KEY, null);
        List<DataSet> sets = new ArrayList<>();
        File[] folders = root().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory() && !folder.getName().startsWith(".")) {
                    sets.add(new DataSet(folder, folder.getName().equals(active)));
                }
            }
        }
        Collections.sort(sets, (a, b) -> {
            int order = a.name.compareToIgnoreCase(b.name);
            return order != 0 ? order : a.name.compareTo(b.name);
        });
        return sets;
    }

    /** The active set, or null. */
    DataSet active() {
        for (DataSet set : list()) {
            if (set.active) return set;
        }
        return null;
    }

    void setActive(DataSet set) {
        GamePreferences.get(context).edit().putString(ACTIVE_KEY, set.name).apply();
    }

    /** Deletes a set; when it was the active one, the first remaining set (if any) becomes active. */
    void delete(DataSet set) {
        SharedPreferences prefs = GamePreferences.get(context);
        boolean wasActive = set.name.equals(prefs.getString(ACTIVE_KEY, null));
        deleteTree(set.folder);
        if (wasActive) {
            List<DataSet> rest = list();
            if (rest.isEmpty()) prefs.edit().remove(ACTIVE_KEY).apply();
            else setActive(rest.get(0));
        }
    }

    // ---- Layout ------------------------------------------------------------------------------

    static File controlsFile(File setFolder) {
        return new File(configFolder(setFolder), CONTROLS);
    }

    static File configFolder(File setFolder) {
        return new File(new File(setFolder, DATA), CONFIG);
    }

    static File savesFolder(File setFolder) {
        return new File(setFolder, SAVES);
    }

    /** The settings files: the files in gamedata/config/. */
    static List<File> settingsFiles(File setFolder) {
        List<File> files = new ArrayList<>();
        File[] all = configFolder(setFolder).listFiles();
        if (all != null) {
            for (File file : all) if (file.isFile()) files.add(file);
        }
        Collections.sort(files);
        return files;
    }

    /** The save files: every file under savegame/. */
    static List<File> saveFiles(File setFolder) {
        List<File> files = new ArrayList<>();
        collect(savesFolder(setFolder), files);
        return files;
    }

    /** The required files (relative paths) that the set lacks. */
    static List<String> missing(File setFolder) {
        List<String> missing = new ArrayList<>();
        for (String path : REQUIRED) {
            if (!new File(setFolder, path).isFile()) missing.add(path);
        }
        return missing;
    }

    static boolean isComplete(File setFolder) {
        return missing(setFolder).isEmpty();
    }

    // ---- Imports -----------------------------------------------------------------------------

    /**
     * Copies a set from a folder picked with the document-tree picker (a file:// Uri is read
     * directly). The folder may be the set itself, its gamedata folder, or hold the set one
     * level down. Returns the new set, which becomes active.
     */
    DataSet importFolder(Uri tree, String name, Progress progress) throws ImportException {
        progress.update(-1);
        DocumentFile top;
        try {
            top = "file".equals(tree.getScheme()) ? DocumentFile.fromFile(new File(tree.getPath()))
                    : DocumentFile.fromTreeUri(context, tree);
        } catch (RuntimeException e) {
            throw new ImportException(R.string.importer_open_folder_failed, e);
        }
        if (top == null || !top.isDirectory()) {
            throw new ImportException(R.string.importer_open_folder_failed, String.valueOf(tree));
        }
        DocumentFile data = null;
        DocumentFile saves = null;
        if (DATA.equalsIgnoreCase(top.getName())) {
            data = top;
        } else {
            DocumentFile[] children = top.listFiles();
            data = child(children, DATA);
            saves = child(children, SAVES);
            for (int i = 0; data == null && i < children.length; i++) {
                if (!children[i].isDirectory()) continue;
                DocumentFile[] inner = children[i].listFiles();
                data = child(inner, DATA);
                saves = child(inner, SAVES);
            }
        }
        if (data == null) throw new ImportException(R.string.importer_missing_subfolder, String.valueOf(tree));
        File staging = staging();
        try {
            Counter counter = new Counter(progress, size(data) + (saves != null ? size(saves) : 0));
            copyTree(data, new File(staging, DATA), counter);
            if (saves != null) copyTree(saves, new File(staging, SAVES), counter);
            return finish(staging, name, R.string.error_import_incomplete);
        } catch (IOException | RuntimeException e) {
            throw new ImportException(R.string.error_import_incomplete, e);
        } finally {
            deleteTree(staging);
        }
    }

    /**
     * Extracts a set from a zip; its gamedata (and savegame) folders may be at the zip's root
     * or under one top folder. Returns the new set, which becomes active.
     */
    DataSet importZip(Uri uri, String name, Progress progress) throws ImportException {
        progress.update(-1);
        ContentResolver resolver = context.getContentResolver();
        Counter counter = new Counter(progress, size(resolver, uri));
        File staging = staging();
        InputStream raw = null;
        try {
            raw = resolver.openInputStream(uri);
            if (raw == null) throw new IOException("no stream");
            BufferedInputStream in = new BufferedInputStream(new Counted(raw, counter));
            if (!isZip(in)) throw new ImportException(R.string.importer_open_zip_failed, "not a zip");
            ZipInputStream zip = new ZipInputStream(in);
            String prefix = null;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                List<String> parts = entryParts(entry.getName(), R.string.importer_open_zip_failed);
                int at = parts.size() > 0 && isSetFolder(parts.get(0)) ? 0
                        : parts.size() > 1 && isSetFolder(parts.get(1)) ? 1 : -1;
                if (at < 0) continue;
                String top = at == 0 ? "" : parts.get(0);
                if (prefix == null) prefix = top;
                if (!prefix.equals(top)) continue;
                File target = staging;
                for (String part : parts.subList(at, parts.size())) {
                    target = new File(target, part.toLowerCase(Locale.ROOT));
                }
                if (entry.isDirectory()) target.mkdirs();
                else copy(zip, target, null);
            }
            return finish(staging, name, R.string.importer_zip_missing_files);
        } catch (IOException | RuntimeException e) {
            throw new ImportException(R.string.importer_open_zip_failed, e);
        } finally {
            closeQuietly(raw);
            deleteTree(staging);
        }
    }

    /**
     * Extracts a set's gamedata folder from a CD image: an .iso of 2048-byte sectors or a .bin
     * of 2352-byte raw sectors (mode 1 or mode 2 form 1), read as ISO 9660 by random access.
     * displayName tells a .cue sheet apart. Returns the new set, which becomes active.
     */
    DataSet importImage(Uri uri, String displayName, String name, Progress progress)
            throws ImportException {
        progress.update(-1);
        if (displayName != null && displayName.toLowerCase(Locale.ROOT).endsWith(".cue")) {
            throw new ImportException(R.string.importer_image_cue, displayName);
        }
        ParcelFileDescriptor descriptor;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor == null) throw new IOException("no descriptor");
        } catch (IOException | RuntimeException e) {
            throw new ImportException(R.string.importer_open_image_failed, e);
        }
        File staging = staging();
        try {
            // The descriptor owns the file: the stream on it is not closed on its own.
            Disc disc = Disc.open(new FileInputStream(descriptor.getFileDescriptor()).getChannel());
            List<Disc.Entry> top = disc.list(disc.root);
            Disc.Entry data = Disc.child(top, DATA);
            for (Disc.Entry entry : top) {
                if (data == null && entry.dir) data = Disc.child(disc.list(entry), DATA);
            }
            if (data == null) throw new ImportException(R.string.importer_image_missing_files, "no " + DATA);
            List<Disc.Entry> files = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            disc.walk(data, DATA, files, paths, 0);
            for (String path : REQUIRED) {
                if (!paths.contains(path)) throw new ImportException(R.string.importer_image_missing_files, path);
            }
            long total = 0;
            for (Disc.Entry file : files) {
                disc.check(file);
                total += file.length;
            }
            Counter counter = new Counter(progress, total);
            for (int i = 0; i < files.size(); i++) {
                disc.extract(files.get(i), new File(staging, paths.get(i)), counter);
            }
            return finish(staging, name, R.string.importer_image_missing_files);
        } catch (IOException | RuntimeException e) {
            throw new ImportException(R.string.importer_open_image_failed, e);
        } finally {
            closeQuietly(descriptor);
            deleteTree(staging);
        }
    }

    /** A new staging folder's path; leftovers of an earlier, interrupted import are removed. */
    private File staging() {
        File[] old = root().listFiles();
        if (old != null) {
            for (File file : old) if (file.getName().startsWith(STAGING)) deleteTree(file);
        }
        return new File(root(), STAGING + System.nanoTime());
    }

    /** Moves a complete staging folder into place under a unique name and makes it active. */
    private DataSet finish(File staging, String name, int incomplete) throws ImportException {
        List<String> missing = missing(staging);
        if (!missing.isEmpty()) throw new ImportException(incomplete, missing.toString());
        DataSet set;
        synchronized (DataSetManager.class) {
            File target = unique(root(), folderName(name), "");
            if (!staging.renameTo(target)) {
                throw new ImportException(R.string.error_import_incomplete, "cannot rename to " + target);
            }
            set = new DataSet(target, true);
        }
        setActive(set);
        return set;
    }

    /** A name that is safe as a folder name: no separators or control characters, no leading dot. */
    static String folderName(String name) {
        String clean = name == null ? "" : name.replaceAll("[\\\\/\\p{Cntrl}]", "_").trim();
        while (clean.startsWith(".")) clean = clean.substring(1);
        if (clean.length() > 64) clean = clean.substring(0, 64).trim();
        return clean.isEmpty() ? "data" : clean;
    }

    /** folder/name + extension, or with " (2)", " (3)"... before the extension when taken. */
    private static File unique(File folder, String name, String extension) {
        File file = new File(folder, name + extension);
        for (int i = 2; file.exists(); i++) file = new File(folder, name + " (" + i + ")" + extension);
        return file;
    }

    private static boolean isSetFolder(String name) {
        return DATA.equalsIgnoreCase(name) || SAVES.equalsIgnoreCase(name);
    }

    private static DocumentFile child(DocumentFile[] children, String name) {
        for (DocumentFile child : children) {
            if (child.isDirectory() && name.equalsIgnoreCase(child.getName())) return child;
        }
        return null;
    }

    private static long size(DocumentFile folder) {
        long size = 0;
        for (DocumentFile child : folder.listFiles()) size += child.isDirectory() ? size(child) : child.length();
        return size;
    }

    private void copyTree(DocumentFile from, File to, Counter counter) throws IOException {
        to.mkdirs();
        for (DocumentFile child : from.listFiles()) {
            String name = child.getName();
            if (name == null || name.equals(".") || name.equals("..") || name.contains("/")) continue;
            File target = new File(to, name.toLowerCase(Locale.ROOT));
            if (child.isDirectory()) {
                copyTree(child, target, counter);
            } else {
                InputStream in = context.getContentResolver().openInputStream(child.getUri());
                if (in == null) throw new IOException("cannot open " + child.getUri());
                try {
                    copy(in, target, counter);
                } finally {
                    closeQuietly(in);
                }
            }
        }
    }

    /** The size of a document, or -1 when unknown. */
    private static long size(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).length();
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            int column = cursor == null ? -1 : cursor.getColumnIndex(OpenableColumns.SIZE);
            if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) return cursor.getLong(column);
        } catch (RuntimeException e) {
            AppLog.w("DataSetManager", "no size for " + uri, e);
        }
        return -1;
    }

    // ---- Saves -------------------------------------------------------------------------------

    /**
     * Writes the set's saves (and its settings files when asked) to out as a zip, with paths
     * relative to the set. Returns how many files it holds; 0, writing nothing, without saves.
     * out stays open.
     */
    static int exportSaves(File setFolder, boolean includeSettings, OutputStream out) throws IOException {
        List<File> files = saveFiles(setFolder);
        if (files.isEmpty()) return 0;
        if (includeSettings) files.addAll(settingsFiles(setFolder));
        writeZip(setFolder, files, out);
        return files.size();
    }

    /**
     * Replaces the set's saves with those of a zip made by exportSaves, and the settings files
     * that the zip holds. What is replaced is first zipped into backup/. Returns whether there was
     * anything to back up.
     */
    static boolean importSaves(File setFolder, InputStream input) throws ImportException {
        File staging = new File(setFolder, STAGING + "saves");
        deleteTree(staging);
        try {
            BufferedInputStream in = new BufferedInputStream(input);
            if (!isZip(in)) throw new ImportException(R.string.saves_open_failed, "not a zip");
            ZipInputStream zip = new ZipInputStream(in);
            File stagedSaves = new File(staging, SAVES);
            File stagedSettings = new File(staging, CONFIG);
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                List<String> parts = entryParts(entry.getName(), R.string.saves_open_failed);
                File target;
                if (parts.size() > 1 && SAVES.equalsIgnoreCase(parts.get(0))) {
                    target = stagedSaves;
                    for (String part : parts.subList(1, parts.size())) target = new File(target, part);
                } else if (parts.size() == 3 && DATA.equalsIgnoreCase(parts.get(0))
                        && CONFIG.equalsIgnoreCase(parts.get(1))) {
                    target = new File(stagedSettings, parts.get(2));
                } else {
                    continue;
                }
                copy(zip, target, null);
            }
            boolean saves = stagedSaves.isDirectory();
            File[] settings = stagedSettings.listFiles();
            if (settings == null) settings = new File[0];
            if (!saves && settings.length == 0) throw new ImportException(R.string.saves_zip_empty, "no saves");

            List<File> replaced = new ArrayList<>();
            if (saves) replaced.addAll(saveFiles(setFolder));
            if (settings.length > 0) replaced.addAll(settingsFiles(setFolder));
            if (!replaced.isEmpty()) {
                File backups = new File(setFolder, BACKUP);
                backups.mkdirs();
                String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                try (OutputStream out = new FileOutputStream(unique(backups, "saves-" + stamp, ".zip"))) {
                    writeZip(setFolder, replaced, out);
                }
            }
            if (saves) {
                deleteTree(savesFolder(setFolder));
                rename(stagedSaves, savesFolder(setFolder));
            }
            if (settings.length > 0) configFolder(setFolder).mkdirs();
            for (File file : settings) {
                File target = new File(configFolder(setFolder), file.getName());
                target.delete();
                rename(file, target);
            }
            return !replaced.isEmpty();
        } catch (IOException | RuntimeException e) {
            throw new ImportException(R.string.saves_open_failed, e);
        } finally {
            deleteTree(staging);
        }
    }

    private static void rename(File from, File to) throws IOException {
        if (!from.renameTo(to)) throw new IOException("cannot move " + from + " to " + to);
    }

    /** Writes the files to out as a zip, each entry named by its path below base; out stays open. */
    static void writeZip(File base, List<File> files, OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        String prefix = base.getPath() + File.separator;
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(file.getPath().substring(prefix.length()).replace(File.separatorChar, '/')));
            try (InputStream in = new FileInputStream(file)) {
                pipe(in, zip, null);
            }
            zip.closeEntry();
        }
        zip.finish();
    }

    // ---- Files -------------------------------------------------------------------------------

    /** Whether a stream starts like a zip (a local file header or an empty zip's end record). */
    private static boolean isZip(BufferedInputStream in) throws IOException {
        in.mark(4);
        byte[] magic = new byte[4];
        int n = 0;
        for (int r; n < 4 && (r = in.read(magic, n, 4 - n)) > 0; ) n += r;
        in.reset();
        return n == 4 && magic[0] == 'P' && magic[1] == 'K'
                && ((magic[2] == 3 && magic[3] == 4) || (magic[2] == 5 && magic[3] == 6));
    }

    /** A zip entry's path components; a ".." (zip slip) fails with reason. */
    private static List<String> entryParts(String name, int reason) throws ImportException {
        List<String> parts = new ArrayList<>();
        for (String part : name.replace('\\', '/').split("/")) {
            if (part.equals("..")) throw new ImportException(reason, "unsafe entry " + name);
            if (!part.isEmpty() && !part.equals(".")) parts.add(part);
        }
        return parts;
    }

    private static void copy(InputStream in, File target, Counter counter) throws IOException {
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            pipe(in, out, counter);
        }
    }

    private static void pipe(InputStream in, OutputStream out, Counter counter) throws IOException {
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            if (counter != null) counter.add(n);
        }
    }

    private static void collect(File folder, List<File> files) {
        File[] all = folder.listFiles();
        if (all == null) return;
        Arrays.sort(all);
        for (File file : all) {
            if (file.isDirectory()) collect(file, files);
            else if (file.isFile()) files.add(file);
        }
    }

    /** Closes what was only read from: a failed close loses nothing. */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            AppLog.w("DataSetManager", "close failed", e);
        }
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** Turns bytes done into percents of a total; reports each change once. */
    private static final class Counter {
        final Progress progress;
        final long total;
        long done;
        int last = -1;

        Counter(Progress progress, long total) {
            this.progress = progress;
            this.total = total;
        }

        void add(long bytes) {
            done += bytes;
            if (total <= 0) return;
            int percent = (int) Math.min(100, done * 100 / total);
            if (percent != last) {
                last = percent;
                progress.update(percent);
            }
        }
    }

    /** Counts the bytes read from a source (a zip's compressed bytes). */
    private static final class Counted extends FilterInputStream {
        final Counter counter;

        Counted(InputStream in, Counter counter) {
            super(in);
            this.counter = counter;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) counter.add(1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) counter.add(n);
            return n;
        }
    }

    /**
     * An ISO 9660 file system in an image: 2048-byte sectors, or raw 2352-byte sectors whose
     * 2048 bytes of user data start after a 16-byte (mode 1) or 24-byte (mode 2 form 1) header.
     */
    private static final class Disc {

        /** A directory record: name (version suffix stripped, lower case), extent and length. */
        static final class Entry {
            final String name;
            final long sector;
            final long length;
            final boolean dir;

            Entry(String name, long sector, long length, boolean dir) {
                this.name = name;
                this.sector = sector;
                this.length = length;
                this.dir = dir;
            }
        }

        final FileChannel channel;
        final long size;
        final int sectorSize;
        final int offset;
        Entry root;

        Disc(FileChannel channel, long size, int sectorSize, int offset) {
            this.channel = channel;
            this.size = size;
            this.sectorSize = sectorSize;
            this.offset = offset;
        }

        /** Finds the primary volume descriptor at sector 16 in one of the sector formats. */
        static Disc open(FileChannel channel) throws IOException, ImportException {
            long size = channel.size();
            int[][] formats = {{SECTOR, 0}, {2352, 16}, {2352, 24}};
            for (int[] format : formats) {
                Disc disc = new Disc(channel, size, format[0], format[1]);
                if (disc.position(16) + SECTOR > size) continue;
                byte[] pvd = disc.read(16, SECTOR);
                if (pvd[0] == 1 && new String(pvd, 1, 5, StandardCharsets.US_ASCII).equals("CD001")) {
                    disc.root = record(pvd, 156);
                    return disc;
                }
            }
            throw new ImportException(R.string.importer_image_not_disc, "no volume descriptor");
        }

        long position(long sector) {
            return sector * sectorSize + offset;
        }

        /** Fails with importer_image_truncated when the entry's extent ends past the image. */
        void check(Entry entry) throws ImportException {
            if (entry.length == 0) return;
            long sectors = (entry.length + SECTOR - 1) / SECTOR;
            long last = entry.length - (sectors - 1) * SECTOR;
            if (position(entry.sector + sectors - 1) + last > size) {
                throw new ImportException(R.string.importer_image_truncated, entry.name);
            }
        }

        /** Reads length bytes of user data from sector on. */
        byte[] read(long sector, int length) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(length);
            for (long s = sector; buffer.position() < length; s++) {
                buffer.limit(Math.min(length, buffer.position() + SECTOR));
                long at = position(s);
                while (buffer.position() < buffer.limit()) {
                    int n = channel.read(buffer, at);
                    if (n < 0) throw new IOException("end of image");
                    at += n;
                }
            }
            return buffer.array();
        }

        /** A directory's entries, without its "." and ".." records. */
        List<Entry> list(Entry dir) throws IOException, ImportException {
            check(dir);
            if (dir.length > (1 << 24)) throw new ImportException(R.string.importer_image_not_disc, "directory size");
            byte[] data = read(dir.sector, (int) dir.length);
            List<Entry> entries = new ArrayList<>();
            for (int at = 0; at < data.length; ) {
                int length = data[at] & 0xff;
                if (length == 0) {
                    at = (at / SECTOR + 1) * SECTOR;
                    continue;
                }
                if (length < 34 || at + length > data.length || 33 + (data[at + 32] & 0xff) > length) break;
                Entry entry = record(data, at);
                if (entry.name != null) entries.add(entry);
                at += length;
            }
            return entries;
        }

        /** Gathers the files under dir (depth-first) with their paths under prefix. */
        void walk(Entry dir, String prefix, List<Entry> files, List<String> paths, int depth)
                throws IOException, ImportException {
            if (depth > 16) return;
            for (Entry entry : list(dir)) {
                if (entry.dir) {
                    walk(entry, prefix + "/" + entry.name, files, paths, depth + 1);
                } else {
                    files.add(entry);
                    paths.add(prefix + "/" + entry.name);
                }
            }
        }

        void extract(Entry file, File target, Counter counter) throws IOException {
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                long left = file.length;
                for (long s = file.sector; left > 0; s++) {
                    int n = (int) Math.min(SECTOR, left);
                    out.write(read(s, n));
                    left -= n;
                    counter.add(n);
                }
            }
        }

        static Entry child(List<Entry> entries, String name) {
            for (Entry entry : entries) if (entry.dir && entry.name.equals(name)) return entry;
            return null;
        }

        /** Parses the directory record at at; name is null for "." and ".." and unsafe names. */
        static Entry record(byte[] data, int at) {
            int nameLength = data[at + 32] & 0xff;
            String name = new String(data, at + 33, nameLength, StandardCharsets.ISO_8859_1);
            int version = name.lastIndexOf(';');
            if (version >= 0) name = name.substring(0, version);
            if (name.endsWith(".")) name = name.substring(0, name.length() - 1);
            name = name.toLowerCase(Locale.ROOT);
            boolean unsafe = nameLength == 1 && data[at + 33] <= 1 || name.isEmpty() || name.equals(".")
                    || name.equals("..") || name.contains("/") || name.contains("\\");
            return new Entry(unsafe ? null : name, le32(data, at + 2), le32(data, at + 10),
                    (data[at + 25] & 2) != 0);
        }

        static long le32(byte[] data, int at) {
            return (data[at] & 0xffL) | (data[at + 1] & 0xffL) << 8 | (data[at + 2] & 0xffL) << 16
                    | (data[at + 3] & 0xffL) << 24;
        }
    }
}
