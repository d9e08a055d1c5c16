/*
 * Parses one binary animation description from a stream into public arrays of names, clips, frames
 * and animations, in that order. Counts are signed shorts, except each animation's length, which
 * is an unsigned byte. A read error is printed and stops parsing, leaving the later arrays null
 * and their counts as they were.
 */
import java.io.DataInputStream;

/**
 * 資料讀取類別實作
 */
public final class DataLoader {

    /* Resources */
    public int nameCount;


    public String[] names;//名字

    public int clipCount;
    public int[][] clips;


    public int frameCount;

    public int[] frameLengths;
    public int[][][] frames;


    public int animationCount;
    public int[] animationLengths;
    public int[][] animations;

    public final void load(DataInputStream dis) {
        try {
            byte[] header = new byte[3];
            dis.readFully(header); // 標頭
            // The three header bytes are read and discarded; nothing checks them.
            nameCount = dis.readShort();

            names = new String[nameCount]; // 名字
            for (int i = 0; i < nameCount; i++) {
                // Each name is a signed length byte followed by that many bytes, decoded with the
                // platform default charset.
                byte[] nameb = new byte[dis.readByte()];
                dis.readFully(nameb);
                names[i] = new String(nameb);
            }

            clipCount = dis.readShort();
            // Each clip is five unsigned bytes, so every value lies between 0 and 255.
            clips = new int[clipCount][5];
            for (int i = 0; i < clipCount; i++) {
                clips[i][0] = dis.readByte() & 0xff;
                clips[i][1] = dis.readByte() & 0xff;
                clips[i][2] = dis.readByte() & 0xff;
                clips[i][3] = dis.readByte() & 0xff;
                clips[i][4] = dis.readByte() & 0xff;
            }
            frameCount = dis.readShort();
            frameLengths = new int[frameCount];
            frames = new int[frameCount][][];
            for (int i = 0; i < frameCount; i++) {
                frameLengths[i] = dis.readShort();
                // A frame holds frameLengths[i] entries of three signed shorts each.
                frames[i] = new int[frameLengths[i]][3];
                for (int j = 0; j < frameLengths[i]; j++) {
                    frames[i][j][0] = dis.readShort();
                    frames[i][j][1] = dis.readShort();
                    frames[i][j][2] = dis.readShort();
                }
            }
            animationCount = dis.readShort();
            animationLengths = new int[animationCount];
            animations = new int[animationCount][];
            for (int i = 0; i < animationCount; i++) {
                // Lengths and entries are unsigned, so a length byte of 0xFF gives 255 entries.
                animationLengths[i] = dis.readByte() & 0xff;
                animations[i] = new int[animationLengths[i]];
                for (int j = 0; j < animationLengths[i]; j++) {
                    animations[i][j] = dis.readByte() & 0xff;
                }
            }
            dis.close();
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }
}
