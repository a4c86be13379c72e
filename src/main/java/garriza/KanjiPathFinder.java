package garriza;

import garriza.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class KanjiPathFinder {
	ZipFile zip;
	public KanjiPathFinder(File strokeZip) throws ZipException, IOException { 
		zip = new ZipFile(strokeZip);
	}
	
	public String[] findPaths(char c) throws IOException {
		// Entries are named by the char's lower-case hex code, e.g. U+4E00 gives "4e00.path".
		// There is one path per line. A char with no entry has no paths.
		String entryFilename = Integer.toHexString(c) + ".path";
		ZipEntry entry = zip.getEntry(entryFilename);
		if(entry == null) return new String[0];
		return Util.slurp(zip.getInputStream(entry)).split("\n");
	}

}
