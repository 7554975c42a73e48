/*
 * Exercises DataSetManager and LogBundle against real files in the Robolectric app's cache and
 * files folders. The folder, zip and disc image imports must each yield a complete set that
 * becomes active. Every failing import must report its reason through ImportException.reason and
 * leave the sets root empty. Other tests cover deletion and reactivation, save export and import
 * with backups, and the log bundle. Helpers build inputs in memory: zip archives, a minimal ISO
 * 9660 image whose file contents are filled with their own sector number, and raw 2352-byte sector
 * copies of that image.
 */
package dev.welrero.port;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data sets (imports, delete), saves export/import, the log bundle. */
@RunWith(RobolectricTestRunner.class)
public class DataSetManagerTest {

    /**
     * These upper-case names are the three files the folder and image fixtures must contain for a
     * set to count as complete.
     */
    private static final String[] FILES = {"CARS.DAT", "TRACKS.DAT", "SOUND.DAT"};
    private Context context;
    private DataSetManager manager;
    private File source;
    /**
     * This progress callback ignores percentages; these checks only look at the outcome.
     */
    private final DataSetManager.Progress progress = percent -> { };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new DataSetManager(context);
        // "source" holds every input built here. Each test starts on a fresh application, so it
        // begins empty.
        source = new File(context.getCacheDir(), "source");
    }

    // Imports, one per kind

    @Test
    public void importsFolderHoldingTheSet() throws Exception {
        // The mixed-case Game/GameData nesting checks that the import finds the data folder below
        // the picked root. The copied file is then read back under lower-case gamedata/cars.dat,
        // with its content still "CARS.DAT".
        for (String name : FILES) write(new File(source, "Game/GameData/" + name), name);
        write(new File(source, "Game/savegame/one.sav"), "save");
        DataSetManager.DataSet set = manager.importFolder(Uri.fromFile(source), "Folder", progress);
        assertEquals("Folder", set.name);
        assertTrue(DataSetManager.isComplete(set.folder));
        assertEquals("CARS.DAT", read(new File(set.folder, "gamedata/cars.dat")));
        assertEquals(1, DataSetManager.saveFiles(set.folder).size());
        // Importing the same name again yields "Folder (2)", and the newer set becomes the active
        // one.
        assertEquals("Folder (2)", manager.importFolder(Uri.fromFile(source), "Folder", progress).name);
        assertEquals("Folder (2)", manager.active().name);
    }

    @Test
    public void importsZipUnderOneTopFolder() throws Exception {
        // Entries sit under one top folder, one of them in an upper-case GAMEDATA folder. The
        // stray readme.txt outside it does not stop the set from being complete.
        DataSetManager.DataSet set = manager.importZip(uri("set.zip", zip("Top/gamedata/cars.dat", "c",
                "Top/gamedata/tracks.dat", "t", "Top/GAMEDATA/Sound.dat", "s", "readme.txt", "r")), "Zip", progress);
        assertTrue(DataSetManager.isComplete(set.folder));
        assertEquals(set.name, manager.active().name);
    }

    @Test
    public void importsIsoAndRawImages() throws Exception {
        byte[] iso = iso(FILES);
        // The same disc is fed in three layouts: plain 2048-byte sectors, raw mode 1 and raw mode
        // 2.
        byte[][] images = {iso, raw(iso, 1), raw(iso, 2)};
        for (byte[] image : images) {
            DataSetManager.DataSet set = manager.importImage(uri("disc.bin", image), "disc.bin", "Disc", progress);
            assertTrue(DataSetManager.isComplete(set.folder));
            byte[] cars = Files.readAllBytes(new File(set.folder, "gamedata/cars.dat").toPath());
            assertEquals(3000, cars.length);
            // cars.dat is the first file record, so it sits at sector 21 + 2 * 0 = 21, and
            // record() fills all 3000 bytes with 21.
            assertEquals(21, cars[2999]);
            // CONTROLS.CFG comes from the image's CONFIG directory and lands where controlsFile
            // points.
            assertTrue(DataSetManager.controlsFile(set.folder).isFile());
        }
        assertEquals(3, manager.list().size());
    }

    // Failures leave no set

    @Test
    public void failedFolderImportsLeaveNothing() throws Exception {
        // A folder with no gamedata subfolder fails before any copy.
        write(new File(source, "Other/cars.dat"), "c");
        assertEquals(R.string.importer_missing_subfolder,
                reason(() -> manager.importFolder(Uri.fromFile(source), "F", progress)));
        // gamedata exists but holds only cars.dat, so the set is incomplete.
        write(new File(source, "gamedata/cars.dat"), "c");
        assertEquals(R.string.error_import_incomplete,
                reason(() -> manager.importFolder(Uri.fromFile(source), "F", progress)));
        assertEquals(R.string.importer_open_folder_failed,
                reason(() -> manager.importFolder(Uri.fromFile(new File(source, "none")), "F", progress)));
        assertNothingLeft();
    }

    @Test
    public void failedZipImportsLeaveNothing() throws Exception {
        // Only one of the three files is present.
        assertEquals(R.string.importer_zip_missing_files, reason(() ->
                manager.importZip(uri("a.zip", zip("gamedata/cars.dat", "c")), "Z", progress)));
        // An entry whose path climbs out with ".." is reported as an unopenable zip.
        assertEquals(R.string.importer_open_zip_failed, reason(() ->
                manager.importZip(uri("b.zip", zip("gamedata/../../evil.dat", "e")), "Z", progress)));
        // Bytes that are not a zip at all give the same reason.
        assertEquals(R.string.importer_open_zip_failed, reason(() ->
                manager.importZip(uri("c.zip", "plain text".getBytes(US_ASCII)), "Z", progress)));
        assertNothingLeft();
    }

    @Test
    public void failedImageImportsLeaveNothing() throws Exception {
        byte[] iso = iso(FILES);
        // A .cue sheet has its own reason, separate from unreadable images.
        assertEquals(R.string.importer_image_cue, reason(() ->
                manager.importImage(uri("d.cue", "FILE".getBytes(US_ASCII)), "d.cue", "D", progress)));
        // All zero bytes contain no CD001 descriptor, so the input is not a disc.
        assertEquals(R.string.importer_image_not_disc, reason(() ->
                manager.importImage(uri("e.bin", new byte[40000]), "e.bin", "D", progress)));
        // For three files the image has 29 sectors. CONTROLS.CFG starts at sector 27 and runs 3000
        // bytes, but the cut image ends 2096 bytes into that sector.
        assertEquals(R.string.importer_image_truncated, reason(() -> manager.importImage(
                uri("f.iso", Arrays.copyOf(iso, iso.length - 2000)), "f.iso", "D", progress)));
        // A valid image that lacks SOUND.DAT.
        assertEquals(R.string.importer_image_missing_files, reason(() -> manager.importImage(
                uri("g.iso", iso("CARS.DAT", "TRACKS.DAT")), "g.iso", "D", progress)));
        assertEquals(R.string.importer_open_image_failed, reason(() -> manager.importImage(
                Uri.fromFile(new File(source, "absent.iso")), "absent.iso", "D", progress)));
        assertNothingLeft();
    }


    @Test
    public void deletingTheActiveSetActivatesAnother() {
        // The three sets are created as bare folders, out of name order, so list() must sort them:
        // "a" comes first.
        for (String name : new String[] {"b", "a", "c"}) new File(manager.root(), name).mkdirs();
        List<DataSetManager.DataSet> sets = manager.list();
        assertEquals("a", sets.get(0).name);
        // sets.get(2) is "c", so deleting "a" next removes a set that is not active.
        manager.setActive(sets.get(2));
        manager.delete(sets.get(0));
        assertEquals("c", manager.active().name);
        // Deleting the active "c" hands activity to the only other set, "b"; deleting that leaves
        // none.
        manager.delete(manager.active());
        assertEquals("b", manager.active().name);
        manager.delete(manager.active());
        assertNull(manager.active());
        assertTrue(manager.list().isEmpty());
    }


    @Test
    public void savesExportHoldsSettingsOnlyWhenAsked() throws Exception {
        File set = savedSet("one");
        // Without settings, only the files under savegame are exported, keeping their subfolder
        // paths relative to the set.
        assertEquals(Arrays.asList("savegame/a.sav", "savegame/sub/b.sav"), entries(export(set, false)));
        assertEquals(Arrays.asList("savegame/a.sav", "savegame/sub/b.sav", "gamedata/config/game.cfg"),
                entries(export(set, true)));
        // exportSaves reports 0 for a set folder that does not exist.
        assertEquals(0, DataSetManager.exportSaves(new File(source, "empty"), true, new ByteArrayOutputStream()));
    }

    @Test
    public void savesImportReplacesAfterBackup() throws Exception {
        byte[] withSettings = export(savedSet("one"), true);
        File other = new File(source, "other");
        write(new File(other, "savegame/old.sav"), "old");
        write(DataSetManager.controlsFile(other), "keys");
        // A saves-only archive leaves the controls file untouched and creates no game.cfg.
        assertTrue(DataSetManager.importSaves(other, new ByteArrayInputStream(export(savedSet("one"), false))));
        assertEquals("keys", read(DataSetManager.controlsFile(other)));
        assertFalse(new File(other, "gamedata/config/game.cfg").exists());
        // Importing with settings replaces the whole savegame folder, so old.sav is gone rather
        // than merged.
        assertTrue(DataSetManager.importSaves(other, new ByteArrayInputStream(withSettings)));
        assertEquals("a", read(new File(other, "savegame/a.sav")));
        assertFalse(new File(other, "savegame/old.sav").exists());
        assertEquals("settings", read(new File(other, "gamedata/config/game.cfg")));
        File[] backups = new File(other, "backup").listFiles();
        // Each import left one backup zip, so two exist. One of them holds the save as it was
        // before the first import.
        assertEquals(2, backups.length);
        List<List<String>> held = new ArrayList<>();
        for (File backup : backups) held.add(entries(Files.readAllBytes(backup.toPath())));
        assertTrue(held.contains(Arrays.asList("savegame/old.sav")));
        // The valid archive is refused for a set folder that was never created.
        assertFalse(DataSetManager.importSaves(new File(source, "new"), new ByteArrayInputStream(withSettings)));
    }

    @Test
    public void savesImportErrors() throws Exception {
        File set = new File(source, "set");
        // zip() with no arguments gives a valid but empty archive.
        assertEquals(R.string.saves_zip_empty,
                reason(() -> DataSetManager.importSaves(set, new ByteArrayInputStream(zip()))));
        assertEquals(R.string.saves_open_failed, reason(() ->
                DataSetManager.importSaves(set, new ByteArrayInputStream("not a zip".getBytes(US_ASCII)))));
        // Neither failure creates the saves folder.
        assertFalse(DataSetManager.savesFolder(set).exists());
    }


    @Test
    public void logsNewestFirstThenZippedAndCleared() throws Exception {
        File folder = LogBundle.folder(context);
        String[] names = {"old.log", "b.log", "a.log"};
        // b.log and a.log share the newest time, so their order depends on the tie-break.
        long[] times = {1000000L, 3000000L, 3000000L};
        for (int i = 0; i < names.length; i++) {
            write(new File(folder, names[i]), names[i]);
            new File(folder, names[i]).setLastModified(times[i]);
        }
        List<File> files = LogBundle.files(context);
        List<String> order = new ArrayList<>();
        for (File file : files) order.add(file.getName());
        // Newest first; the tied pair comes out in name order, a before b.
        assertEquals(Arrays.asList("a.log", "b.log", "old.log"), order);
        // Each file holds its own name, so the total is 5 + 5 + 7 = 17 bytes.
        assertEquals(17, LogBundle.bytes(files));
        assertEquals(Arrays.asList("a.log", "b.log", "old.log"),
                entries(Files.readAllBytes(LogBundle.pack(context).toPath())));
        // clear returns how many files it deleted.
        assertEquals(3, LogBundle.clear(context));
        assertTrue(LogBundle.files(context).isEmpty());
    }


    /**
     * Unlike Runnable, this lets the lambdas throw the checked exceptions the import calls
     * declare.
     */
    private interface Job {
        void run() throws Exception;
    }

    /**
     * Returns the reason of the first ImportException. Any other exception propagates, and no
     * exception at all is an assertion failure.
     */
    private static int reason(Job job) throws Exception {
        try {
            job.run();
        } catch (DataSetManager.ImportException e) {
            return e.reason;
        }
        throw new AssertionError("no failure");
    }

    private void assertNothingLeft() {
        String[] left = manager.root().list();
        // The root folder may never have been created, in which case list() returns null; that
        // counts as empty.
        assertEquals(0, left == null ? 0 : left.length);
        assertNull(manager.active());
    }

    private File savedSet(String name) throws IOException {
        File set = new File(source, name);
        write(new File(set, "savegame/a.sav"), "a");
        write(new File(set, "savegame/sub/b.sav"), "b");
        write(new File(set, "gamedata/config/game.cfg"), "settings");
        return set;
    }

    private static byte[] export(File set, boolean settings) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataSetManager.exportSaves(set, settings, out);
        return out.toByteArray();
    }

    /**
     * Writes the bytes to a cache file and returns its file URI, which stands in for a picker's
     * content URI.
     */
    private Uri uri(String name, byte[] data) throws IOException {
        File file = new File(source, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(US_ASCII));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), US_ASCII);
    }

    /** name, text, ... */
    static byte[] zip(String... pairs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the zip stream before toByteArray, so the archive's central
        // directory is written first.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The arguments are read as name and text pairs, so an odd count throws on the missing
            // text.
            for (int i = 0; i < pairs.length; i += 2) {
                zip.putNextEntry(new ZipEntry(pairs[i]));
                zip.write(pairs[i + 1].getBytes(US_ASCII));
            }
        }
        return bytes.toByteArray();
    }

    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Names come back in stored order, which the export and log checks rely on.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) names.add(entry.getName());
        }
        return names;
    }

    /** ISO 9660: PVD 16, root 17-18 (GAMEDATA in its second sector) > GAMEDATA 19 > files (2 sectors each,
     *  from 21), CONFIG 20 > CONTROLS.CFG. */
    static byte[] iso(String... files) {
        int n = files.length;
        // Sectors 0-15 are left blank, 16 holds the descriptor, 17-18 the root, 19 GAMEDATA and 20
        // CONFIG. Each file takes two sectors from 21, and CONTROLS.CFG takes the last two. For
        // three files that is 29 sectors, or 59392 bytes.
        byte[] image = new byte[(23 + 2 * n) * 2048];
        int pvd = 16 * 2048;
        // Type 1 followed by "CD001" marks an ISO 9660 primary volume descriptor.
        image[pvd] = 1;
        System.arraycopy("CD001".getBytes(US_ASCII), 0, image, pvd + 1, 5);
        // Offset 156 is where the descriptor's root directory record sits in ISO 9660.
        record(image, pvd + 156, "\0", 17, true);
        // This overwrites the size that record() wrote (2048) with 4096, so the root spans sectors
        // 17 and 18.
        both(image, pvd + 166, 4096);
        dots(image, 17);
        // GAMEDATA is placed at the start of sector 18, so a reader must follow the root past its
        // first sector to find it.
        record(image, 18 * 2048, "GAMEDATA", 19, true);
        int at = dots(image, 19);
        // Each record returns the offset just past itself, which chains the file entries one after
        // another.
        for (int i = 0; i < n; i++) at = record(image, at, files[i] + ";1", 21 + 2 * i, false);
        record(image, at, "CONFIG", 20, true);
        record(image, dots(image, 20), "CONTROLS.CFG;1", 21 + 2 * n, false);
        return image;
    }

    private static int dots(byte[] image, int sector) {
        // Names "\0" and "\1" are the ISO 9660 self and parent entries. The return value is the
        // offset after both records, where the real entries begin.
        return record(image, record(image, sector * 2048, "\0", sector, true), "\1", 18, true);
    }

    /** A directory record (both-endian extent, size); a file gets 3000 bytes of its sector number. */
    private static int record(byte[] image, int at, String name, int sector, boolean dir) {
        int size = dir ? 2048 : 3000;
        byte[] id = name.getBytes(US_ASCII);
        // A name of even length gets one pad byte, so the record length stays even. For example,
        // "GAMEDATA" gives 33 + 8 + 1 = 42 and "CONTROLS.CFG;1" gives 33 + 14 + 1 = 48.
        int length = 33 + id.length + (id.length + 1) % 2;
        image[at] = (byte) length;
        // The extent is at offset 2 and the data length at offset 10, each stored in both byte
        // orders.
        both(image, at + 2, sector);
        both(image, at + 10, size);
        // Flag bit 2 at offset 25 marks a directory.
        image[at + 25] = (byte) (dir ? 2 : 0);
        image[at + 32] = (byte) id.length;
        System.arraycopy(id, 0, image, at + 33, id.length);
        // Filling a file's bytes with its sector number lets a reader check it read the right
        // extent.
        if (!dir) Arrays.fill(image, sector * 2048, sector * 2048 + size, (byte) sector);
        return at + length;
    }

    private static void both(byte[] image, int at, int value) {
        for (int i = 0; i < 4; i++) {
            // The little-endian copy goes in the first four bytes and the big-endian copy in the
            // last four. For example, 4096 becomes 00 10 00 00 00 00 10 00.
            image[at + i] = (byte) (value >> (8 * i));
            image[at + 7 - i] = (byte) (value >> (8 * i));
        }
    }

    /** Raw 2352-byte sectors: sync, address, mode (2: subheader), data. */
    static byte[] raw(byte[] iso, int mode) {
        int sectors = iso.length / 2048;
        byte[] raw = new byte[sectors * 2352];
        // This is the 12-byte sync pattern that opens every raw CD sector.
        byte[] sync = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0};
        for (int s = 0; s < sectors; s++) {
            System.arraycopy(sync, 0, raw, s * 2352, 12);
            // The address bytes 12-14 stay zero, and byte 15 holds the mode.
            raw[s * 2352 + 15] = (byte) mode;
            // Mode 2 data starts 8 bytes later, after a subheader left as zeros. For example, 29
            // ISO sectors become 29 * 2352 = 68208 bytes.
            System.arraycopy(iso, s * 2048, raw, s * 2352 + (mode == 1 ? 16 : 24), 2048);
        }
        return raw;
    }
}
