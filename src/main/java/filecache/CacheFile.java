package filecache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Provides a read/write cache file. <br>
 * Default implementation is based on {@link RandomAccessFile}.
 * 
 */
public class CacheFile {

	private RandomAccessFile file;

	/**
	 * mode goes straight to RandomAccessFile; with "r" a missing file throws
	 * FileNotFoundException.
	 */
	public CacheFile(File file, String mode) throws FileNotFoundException {
		this.file = new RandomAccessFile(file, mode);
	}

	/**
	 * Closes the cache file
	 * 
	 */
	public void close() throws IOException {
		file.close();
	}

	/**
	 * Requests to get synced. Call this to help ensure durability.
	 * 
	 */
	public void sync2() throws IOException {
		// Pushes this descriptor's written data to the storage device; the file must still be
		// open.
		file.getFD().sync();
	}

	/**
	 * Writes the given byte array to the cache file the file pointer is now at the
	 * end of the written data.
	 * 
	 * @param buffer :  the byte array to write to the file
	 */
	public void write(byte[] buffer) throws IOException {
		// Writes at the current pointer, overwriting existing bytes rather than inserting them.
		file.write(buffer);
	}

	/**
	 * Reads up to <code>count</code> bytes from the file. Requires: current file
	 * pointer is at the beginning of the data to be read
	 * 
	 * @param source  The array to read into
	 * @param offset  The offset within the buffer to begin reading
	 * @param count   The number of bytes to read
	 */
	public void read(byte[] source, int offset, int count) throws IOException {
		file.read(source, offset, count);
	}

	/**
	 * Writes <code>count</code> bytes to the cache file from the given source
	 * array.
	 * 
	 * @param source  The array to write to the file from
	 * @param offset  The offset within the buffer to begin writing from
	 * @param count   The number of bytes to write
	 */
	public void writeRange(byte[] source, int offset, int count) throws IOException {
		file.write(source, offset, count);
	}

	/**
	 * Moves the file pointer to the given location.
	 * 
	 * @param location   The position to move the file pointer to
	 */
	public void seek(long location) throws IOException {
		// Seeking past the end does not grow the file; a later write at that position does.
		file.seek(location);
	}

	/**
	 * Reads from the file until the given array is full.
	 * 
	 * @param destination destination array
	 */
	public void readFully(byte[] destination) throws IOException {
		// Throws EOFException if the file ends before the array is filled.
		file.readFully(destination);
	}

	/**
	 * A static class to create instances of files.
	 * 
	 */
	public static class CacheFileManager {

		private File directory;

		public CacheFileManager(File dir) {
			directory = dir;
		}

		/**
		 * Opens a read/write file with the "cache_" prefix in the given directory.
		 * 
		 * @param fileName   the name of the file
		 * @param append     ignored
		 */
		public CacheFile open(String fileName, boolean append) throws FileNotFoundException {
			// open and delete both add the "cache_" prefix, so callers pass the bare name.
			File file = new File(directory, "cache_" + fileName);
			// "rw" creates the file if absent and keeps existing contents without truncating.
			return new CacheFile(file, "rw");
		}

		/**
		 * Delete the file if it exists.
		 * 
		 * @param fileName   the name of the file
		 */
		public void delete(String fileName) {
			File file = new File(directory, "cache_" + fileName);
			// Deleting a name that has no file does nothing.
			if (file.exists()) {
				file.delete();
			}
		}
	}

}
