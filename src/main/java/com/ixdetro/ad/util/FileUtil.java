/*
 * Stores one object per named file in the app's private files directory using Java object
 * serialization, and reads it back. Each direction wraps an Object stream around a file stream,
 * swallows every Exception and Error, and closes both streams through closeStream. Callers
 * therefore never see a failure: a failed write gives no signal and a failed read returns null.
 */
package com.ixdetro.ad.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil
{
    /**
     * 序列化文件
     * 
     * @param context
     * @param place
     */
    public static void serializableToFile(Context context, String fileName, Object place)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try
        {
            // MODE_PRIVATE replaces any existing file of the same name, so only the latest object
            // is kept. The object and everything it references must be Serializable, or
            // writeObject throws and the outer catch only prints it.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            try
            {
                oos.writeObject(place);
            }
            catch (Error e)
            {
                // 写入时出现的Error直接忽略
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStream(fos);
            closeStream(oos);
        }

    }

    /**
     * 反序列化文件
     * 
     * @param context
     * @param fileName
     * @return
     */
    public static Object unSerializableFromFile(Context context, String fileName)
    {
        Object obj = null;

        // 不存在文件
        File file = new File(context.getFilesDir(), fileName);
        // openFileInput reads from the same getFilesDir location that is checked here, so a
        // missing file returns null without printing a stack trace.
        if (!file.exists())
        {
            return null;
        }

        // 存在文件
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try
        {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            try
            {
                // The caller must cast the result. A corrupt file or a class that no longer
                // matches the stored data throws, and obj stays null.
                obj = ois.readObject();
            }
            catch (Error e)
            {
                // 读取时出现的Error直接忽略
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStream(fis);
            closeStream(ois);
        }

        return obj;
    }

    /**
     * 关闭流
     * 
     * @param stream
     */
    private static void closeStream(Closeable stream)
    {
        // Null-safe, so the finally blocks can pass streams that were never opened because
        // openFileOutput or openFileInput failed.
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
    }

}
