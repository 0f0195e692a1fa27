package org.zalronia.fangecoco.Data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.zalronia.fangecoco.Tools.MyApplication;
import org.zalronia.fangecoco.Tools.SupportTools;

public class FileManager {

    private static FileManager instance = new FileManager();
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    FileManager() {
    }

    /**
     * Get a file inside the application's internal storage directory
     *
     * @return the file under the internal files directory
     */
    public File getInternalFilePathWith(String fileName) {
        // Resolves under the app's internal files directory; parent folders inside fileName are
        // not created.
        return new File(MyApplication.getContext().getFilesDir(), fileName);
    }

    /**
     * write something to file
     *
     * @param fileName file name
     * @param content  write content
     */
    public void writeToFile(String fileName, String content) {
        File file = this.getInternalFilePathWith(fileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        try {
            // FileWriter replaces the whole contents and uses the platform default charset.
            try (FileWriter fw = new FileWriter(file)) {
                fw.write(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read something from the file
     *
     * @param fileName file name
     * @return the content be read
     */
    public String readFileContent(String fileName) {

        File file = this.getInternalFilePathWith(fileName);
        StringBuilder content = new StringBuilder();

        if (file.exists()) {
            try (FileReader fileReader = new FileReader(file);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String line;

                // readLine drops the line terminators and "\n" is appended after every line. So
                // "a\r\nb" becomes "a\nb\n", and a missing file gives "".
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content.toString();
    }

    /**
     * Determine whether a folder exists
     *
     * @param dir
     * @return true if it exists
     */
    public boolean exists(File dir) {
        return dir.exists();
    }

    /**
     * empty folder
     *
     * @param dir directory object
     * @return the result of the last deletion, false if nothing was deleted
     */
    public boolean clearDirectory(File dir) {
        // Only the result of the last delete is returned, and an empty directory gives false.
        // File.delete does not remove non-empty subdirectories. dir must be a directory if it
        // exists, because listFiles returns null otherwise.
        boolean success = false;
        if (dir.exists()) {
            File[] directoryContents = dir.listFiles();
            for (File file : directoryContents) {
                success = file.delete();
            }
        }
        return success;
    }

    /**
     * copy the files in assets/mdxFiles to the target directory
     *
     * @param targetDir
     */
    private void copyMdxFilesInAssetsTo(File targetDir) {

        AssetManager assetManager = MyApplication.getContext().getAssets();

        String[] files = null;

        try {
            files = assetManager.list("mdxFiles");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }


        // If listing fails, files stays null and nothing is copied. Each file is copied on its
        // own, so one failure is logged and the loop continues.
        if (files != null) for (String fileName : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("mdxFiles/" + fileName);
                File outFile = new File(targetDir, fileName);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + fileName, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }

        }

    }

    /**
     * Copy everything from the input stream to the output stream
     *
     * @param in
     * @param out
     * @throws IOException
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Only the count actually read is written, so a short final chunk is copied exactly.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * get the file content in asset dir
     *
     * @param iFolder    the folder inside the assets
     * @param iFile      the target file name
     * @return           the content
     */
    public String getContentsInAssets(String iFolder, String iFile){
        AssetManager assetManager = MyApplication.getContext().getAssets() ;

        InputStream inputStream;
        // Returns "" when opening or reading fails, which looks the same as an empty asset.
        String content = "" ;

        try {
            inputStream = assetManager.open(iFolder + "/" + iFile);
            content = SupportTools.castInputString(inputStream);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        return content;
    }

    /**
     * file copy
     *
     * @param sourceFile file to copy
     * @param targetFile target file
     * @return Do you succeeded
     * @throws IOException
     */
    public boolean copyFileTo(File sourceFile, File targetFile) throws IOException {
        // Directories are rejected. An existing target file is overwritten.
        if (sourceFile.isDirectory() || targetFile.isDirectory()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
        }
        return true;
    }

    /**
     * Copy all files in one folder to another
     *
     * @param sourcePath folder to copy
     * @param targetPath target folder
     * @return Do you succeeded
     * @throws IOException
     */
    public boolean copyFilesTo(File sourcePath, File targetPath) throws IOException {

        if (!sourcePath.isDirectory() || !targetPath.isDirectory())
            return false;

        if (!targetPath.exists())
            return false;

        File[] childrenFiles = sourcePath.listFiles();

        File targetFile;
        for (int i = 0; i < childrenFiles.length; i++) {
            if (childrenFiles[i].isFile()) {
                // A subdirectory is only copied if a same-named directory already exists in the
                // target, because the recursive call returns false otherwise. Its result is
                // ignored, and true is still returned.
                targetFile = new File(targetPath.getPath() + "//" + childrenFiles[i].getName());
                this.copyFileTo(childrenFiles[i], targetFile);
            } else if (childrenFiles[i].isDirectory()) {
                targetFile = new File(targetPath.getPath() + "//" + childrenFiles[i].getName());
                this.copyFilesTo(childrenFiles[i], targetFile);
            }
        }
        return true;
    }

    /**
     * Convert the file to a specific encoded string
     *
     * @param iFile
     * @return base64
     */
    public String getFileString(File iFile) {
        try {
            byte[] bytes = fullyReadFileToBytes(iFile);
            // Base64.DEFAULT wraps output every 76 characters. Stripping the newlines gives a
            // single-line string.
            String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            // remove the line breaks
            base64 = base64.replace("\n", "");

            return base64;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * read the whole file into a byte array
     *
     * @param f
     * @return the file bytes
     * @throws IOException
     */
    byte[] fullyReadFileToBytes(File f) throws IOException {
        // The length is cast to int, so only files within the int range are read correctly.
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        byte tmpBuff[] = new byte[size];
        FileInputStream fis = new FileInputStream(f);
        try {

            // A single read may return fewer bytes than asked, so the rest is read into tmpBuff
            // and placed at its offset. Example: size 5000 and a first read of 4096 leave remain
            // 904, copied to offset 4096.
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } finally {
            fis.close();
        }

        return bytes;
    }

    /**
     * Delete the given file
     *
     * @param theFile
     */
    public void deleteFile(File theFile) {
        theFile.delete();
    }

    // Conveniene preferences helpers
    void writeToPreferences(Context context, String key, String name, long value) {
        // key names the preferences file and name is the entry inside it.
        SharedPreferences settings = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    long getFromPreferences(Context context, String key, String name) {
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Returns 0 when no value is stored under name.
        return prefs.getLong(name, 0);
    }


    /**
     * requestPermissions is asynchronous. The second check runs before the user answers, so a
     * first call without the grant returns false. Any exception also yields false.
     */
    public static boolean hasStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );

                permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
