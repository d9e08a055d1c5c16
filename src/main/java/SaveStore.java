/*
 * Saves and restores the canvas's palette and serial in the record store temp. saveState packs
 * each palette entry as three bytes plus one serial byte, deletes any existing store and adds a
 * fresh record. loadState reads the first enumerated record back into the canvas, and hasSave
 * reports whether any record exists. Each method opens the store field itself and closes it
 * through closeStore.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 數據存儲。
 */
public final class SaveStore
{

    public GameCanvas game;

    public RecordStore store = null;
    public byte[] buffer;

    public SaveStore(GameCanvas gc)
    {
        this.game = gc;
    }

    /**
     * 判斷是否有存檔。
     * @return true :有存檔，false :無存檔。
     */
    public final boolean hasSave()
    {
        boolean save = false;
        try
        {
            // Opening with create set to true makes an empty store when none exists, so this check
            // leaves one behind.
            store = RecordStore.openRecordStore("temp", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (enumeration.hasNextElement())
            {
                save = true;
            }
            else
            {
                save = false;
            }
            closeStore();
        }
        catch (RecordStoreException rse)
        {
        }

        return save;
    }

    public final void saveState()
    {
        // Three bytes per palette entry, plus one for the serial.
        buffer = new byte[game.palette.length * 3 + 1];
        try
        {
            for (int i = 0; i < game.palette.length; i++)
            {

                // An entry of 0x12AB34 is stored as 0x12, 0xAB, 0x34.
                buffer[i * 3] = (byte)((game.palette[i] >> 16) & 0xff);
                buffer[i * 3 + 1] = (byte)((game.palette[i] >> 8) & 0xff);
                buffer[i * 3 + 2] = (byte)(game.palette[i] & 0xff);
            }
            // The serial goes at index 15, which is the last slot only when the palette has five
            // entries. Only its low byte is kept, so 300 is stored as 44.
            buffer[15] = (byte)(game.serial & 0xff);

            if (hasSave())
            {
                // Deleting the whole store before adding keeps a single record, so loadState's
                // first record is the latest save.
                deleteStore();
                store = RecordStore.openRecordStore("temp", true);

                store.addRecord(buffer, 0, buffer.length);

                closeStore();
            }
            else
            {
                store = RecordStore.openRecordStore("temp", true);

                store.addRecord(buffer, 0, buffer.length);
                closeStore();
            }
            buffer = null;
        }
        catch (NullPointerException npe)
        {
        }
        catch (RecordStoreException rse)
        {
            closeStore();
        }
    }

    public final void loadState()
    {
        try
        {
            store = RecordStore.openRecordStore("temp", true);

            buffer = new byte[game.palette.length * 3 + 1];

            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

            // With no record this throws a RecordStoreException subclass, which is caught below,
            // and the canvas keeps its values.
            int id = enumeration.nextRecordId();

            buffer = store.getRecord(id);
            for (int i = 0; i < game.palette.length; i++)
            {
                // The masks undo sign extension of the stored bytes, so 0x12, 0xAB, 0x34 rebuild
                // 0x12AB34.
                game.palette[i] =
                        ((buffer[i * 3] << 16) & 0x00ff0000) + ((buffer[i * 3 + 1] << 8) & 0x0000ff00) +
                        (buffer[i * 3 + 2] & 0x000000ff);

                System.out.println("dac.p[" + i + "] = " + game.palette[i]);

            }
            // Masking keeps the restored serial between 0 and 255.
            game.serial = (buffer[15] & 0xff);

            System.out.println("dac.sn = " + game.serial);

            buffer = null;

            closeStore();
        }
        catch (RecordStoreException rse)
        {
        }
    }

    /** 刪除現有的存檔。 */
    private static void deleteStore()
    {
        try
        {
            //清除舊的資料
            RecordStore.deleteRecordStore("temp");
        }
        catch (RecordStoreException rse)
        {
            System.err.println(rse.getMessage());
        }
    }
    private void closeStore()
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
        }
    }

}
