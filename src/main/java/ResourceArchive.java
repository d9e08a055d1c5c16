/*
 * Loads a packed archive, found at a one-character resource path, into memory and hands out its
 * entries as Images or DataInputStreams. The constructor reads the entry count, all sizes, then
 * all names, then every entry's bytes into one array, and computes offsets as a running sum.
 * getImage and getStream look a name up and keep their results in a RingCache keyed by prefix plus
 * name, and clearCache empties it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 定義一個資源封裝的歸檔文件讀取空間
 */
public final class ResourceArchive
{
    //頭文件標識
    private String fileHead;
    
    private int count;
    private int[] sizes;
    /**
     * offsets[i] is the sum of the sizes before entry i: sizes 10, 20, 5 give offsets 0, 10, 30
     * and a data array of 35 bytes.
     */
    private int[] offsets;
    
    private String[] names;
    
    private byte[] data;
    private RingCache cache;
    private int cacheSize;
    
    private char prefix;
    
    /**
     * 構建函數
     * @param prefix 為前綴，生成檢索緩存。
     * @param size 為緩存队列的長度。
     */
    public ResourceArchive(char prefix, int size)
    {
        this.prefix = prefix;
        
        DataInputStream dis = null;
        
        try
        {
            // If the resource is missing, the first read below fails and is printed; count stays
            // 0, so every lookup returns null.
            dis = new DataInputStream("/".getClass().getResourceAsStream("/" + prefix));
    	}
    	catch(Exception excp)
        {
            excp.printStackTrace();
        }
        
        cacheSize = size;
        cache = new RingCache(cacheSize);
        
        try
        {
            byte[] tmp = new byte[3];
            dis.readFully(tmp);
            fileHead = new String(tmp);
            Log.log("bin FileHead : " + fileHead);
            count = dis.readShort();
            sizes = new int[count];
            offsets = new int[count];
            names = new String[count];
            int offset = 0;
            for (int i = 0; i < count; i++)
            {
                sizes[i] = dis.readInt();
                offset += sizes[i];
                // Adding the size first and then subtracting it gives the entry's start offset.
                offsets[i] = offset - sizes[i];
                
            }
            for (int i = 0; i < count; i++)
            {
                // The names follow all the sizes, each a length byte and its bytes, in the same
                // order as the sizes.
                byte[] nameb = new byte[dis.readByte()];
                dis.readFully(nameb);
                names[i] = new String(nameb);
            }
            // offset now equals the total size, so data holds every entry back to back.
            data = new byte[offset];
            dis.readFully(data);
            dis.close();
        }
        catch(Exception excp)
        {
            excp.printStackTrace();
        }
        
    }
    
    /**
     * 根據檔名獲得標記的圖形
     */
    public final Image getImage(String filename)
    {
        // A cached Image is returned as it is; on a miss the entry's bytes are decoded and the new
        // Image is cached.
        Image image = (Image)cache.get(prefix + filename);
        
        if(image != null)
        {
            return image;
        }
        
        // Unknown names return null and are not cached.
        final int index = indexOf(filename);
        if(index >= 0)
        {
            image = Image.createImage(data, offsets[index], sizes[index]);
            cache.put(image, prefix + filename);
            return image;
        }
        
        return null;
    }
    
    /**
     * 根據傳入的檔名，確定檔名的檔索号。
     * @param filename 傳入的檔名，為不帶前綴的檔名。
     * @return 回傳檔名的號碼。
     */
    private int indexOf(String filename)
    {
        // Linear scan, so when names repeat the first match wins.
        for(int i = 0; i < count; i++)
        {
            if(names[i].equals(filename))
            {
                return i;
            }
        }
        return -1;
    }
    
    public final DataInputStream getStream(String filename)
    {
        // A cached stream is the same object handed out before. reset moves it back to the entry's
        // start, because a ByteArrayInputStream's mark starts at the offset it was built with.
        DataInputStream is = (DataInputStream)cache.get(prefix + filename);
        if(is != null)
        {
            try
            {
                is.reset();
            }
            catch(Exception excp)
            {
                excp.printStackTrace();
            }
            return is;
        }
        final int index = indexOf(filename);
        if(index >= 0)
        {
            is = new DataInputStream(new ByteArrayInputStream(data, offsets[index], sizes[index]));
            cache.put(is, prefix + filename);
            return is;
        }
        return null;
    }

    public final void clearCache()
    {
        cache.clear();
    }

}
