/*
 * Reads a binary cartoon definition and its palette-compressed images, then draws groups of sprite
 * parts from it. loadCartoon opens a resource and calls load, which parses the tag, per-frame
 * rectangles and anchor offsets, part groups and per-cell quad data. loadCartoon then decodes one
 * image per frame with readImage and calls initFrameSizes to replace the stored sizes with the
 * real image sizes. drawGroup walks one group, maps each part's frame number to a frame index
 * through frameIndexMap, combines the part's flip bits with the caller's mirroring, and hands a
 * transform code to ImageUtil. Every read must follow the stream layout exactly, since each
 * section starts where the previous one ends.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CartoonData {

    // 帧偏移的对齐方式
    private byte layoutType;

    // 为true时每帧使用独立的图片绘制，否则从图集中裁剪区域绘制
    private boolean perFrameImages;

    /**
     * Read as an unsigned 16-bit value, so it ranges from 0 to 65535; frameRects holds seven
     * shorts for each of these frames.
     */
    private int frameCount;
    /**
     * Read as a signed short, so a value above 32767 comes out negative and the array allocation
     * in load throws NegativeArraySizeException.
     */
    private int groupCount;

    // 每帧7个值: 图集序号 X坐标 Y坐标 图片宽度 图片高度 图片X偏移 图片Y偏移
    private short[] frameRects;

    // 帧编号到帧序号的映射，未使用的编号为-1
    private short[] frameIndexMap;

    // 此为组合的坐标、序号、水平翻转等信息 结构为:  翻转标志(8bit) 帧编号(16bit) 水平偏移(16bit) 垂直偏移(16bit)
    private short[][] groups;

    // 帧动画的四边形数据，按 [动画][部件][变体] 存放，每个四边形4个值
    private short[][][][] cellQuads;

    // 存放帧组的序号与水平、垂直翻转信息
    public short[][] cellFrames;
    /**
     * Parallel to cellFrames with the same [cell][part] indexing, holding each part's flag byte as
     * an unsigned value from 0 to 255.
     */
    public short[][] cellFlags;

    // 每帧独立的图片，仅在通过 loadCartoon 加载时设置
    public Image[] frameImages;

    // 存放格式化后的四边形组数组
    byte[][] cellSizes;
    /**
     * For each cell, packedQuads holds every part's variant quads back to back, part by part and
     * within a part variant 0 up to columns-1, at four shorts per quad. cellSizes holds the
     * matching quad count for slot part*columns+variant, so a slot starts in packedQuads at four
     * times the sum of all earlier counts. Example: counts {2,1,3} put slot 2 at short 12.
     */
    short[][] packedQuads;

    // 每个部件的变体数
    public int columns;

    /**
     * Leaves every array null; only load fills them.
     */
    public CartoonData() {
    }

    /**
     * Returns null when the leading UTF tag differs. Otherwise it returns a fully built instance
     * and leaves the stream just past the cell data, where loadCartoon expects the image count.
     */
    private static final CartoonData load(DataInputStream in) throws IOException {
        final CartoonData cd = new CartoonData();

        // 卡通定义文件标记
        final String fileTag = "CartoonEditV1.0.0";

        // 校验标志
        final String label = in.readUTF();

        // 这里是无效文件类型
        if (!label.equals(fileTag)) {
            // The stream is left open and partly read; loadCartoon closes it.
            return null;
        }

        // 跳过未使用的字节
        in.readByte();

        // 基本信息读取
        cd.frameCount = in.readShort() & 0xffff;
        cd.layoutType = in.readByte();

        // Until the inverse is built near the end of this method, this array holds the frame
        // number of each frame index in file order.
        cd.frameIndexMap = new short[cd.frameCount];
        cd.frameRects = new short[cd.frameCount * 7];

        // 帧编号是否以16位记录
        final boolean j16 = in.readBoolean();

        // 读取每帧图片大小、在图集中的位置等信息，并记录到容器中待用
        for (int n = 0, i = 0; i < cd.frameCount; i++) {
            // A 16-bit number is kept signed, while an 8-bit number is masked to the range 0 to
            // 255.
            if (j16) {
                cd.frameIndexMap[i] = in.readShort();
            } else {
                cd.frameIndexMap[i] = (short) (in.readByte() & 0xff);
            }

            // Slot 0 is the atlas image index, read as an unsigned byte; slots 1 to 4 follow as x,
            // y, width and height.
            cd.frameRects[n++] = (short) (in.readByte() & 0xff);

            cd.frameRects[n++] = in.readShort();
            cd.frameRects[n++] = in.readShort();
            cd.frameRects[n++] = in.readShort();
            cd.frameRects[n++] = in.readShort();

            // Types 0 and 5 read both anchor offsets from the stream; the others read nothing and
            // derive the offsets from the size just stored. Each listed case moves n on by exactly
            // two, so the next frame starts at i*7. Type 1 leaves both offsets at 0, types 2 and 4
            // leave offX at 0 and set offY to height-1, and type 3 sets offX to width-1 and offY
            // to height-1, so a 20 by 10 frame gets 19 and 9.
            switch (cd.layoutType) {
                case 0:
                case 5:
                    cd.frameRects[n++] = in.readShort();
                    cd.frameRects[n++] = in.readShort();
                    break;

                case 1:
                    n += 2;
                    break;
                case 2:
                    n++;
                    cd.frameRects[n] = (short) (cd.frameRects[n - 2] - 1);
                    n++;
                    break;

                case 3:
                    cd.frameRects[n] = (short) (cd.frameRects[n - 2] - 1);
                    n++;
                    cd.frameRects[n] = (short) (cd.frameRects[n - 2] - 1);
                    n++;
                    break;

                case 4:
                    n++;
                    cd.frameRects[n] = (short) (cd.frameRects[n - 2] - 1);
                    n++;
                    break;

                default:
                    break;
            }

        }
        // 读取卡通编辑数据

        // 读入组合的数量
        cd.groupCount = in.readShort();

        // scnt is the write position inside the current row and zcnt is that row's length in
        // shorts; the cell loop below reuses both.
        int scnt = 0;
        int zcnt = 0;

        int m = 0;
        int j = 0;

        // 读取组合的坐标、序号、水平偏移、垂直偏移信息
        cd.groups = new short[cd.groupCount][];

        // 读取组合的坐标、序号、水平偏移、垂直偏移信息
        for (m = 0, j = 0; m < cd.groupCount; m++) {
            // v is the number of parts in this group; each part takes four shorts, so 3 parts give
            // a row of 12.
            short v = in.readShort();
            zcnt = v << 2;
            scnt = 0;
            cd.groups[m] = new short[zcnt];

            while (scnt < zcnt) {
                // Each part is stored as flip flags (an unsigned byte), frame number, horizontal
                // offset and vertical offset, the order in which drawGroup reads them back.
                cd.groups[m][scnt++] = (short) (in.readByte() & 0xff);
                cd.groups[m][scnt++] = in.readShort();
                cd.groups[m][scnt++] = in.readShort();
                cd.groups[m][scnt++] = in.readShort();
            }
        }

        // 循环次数
        int cellCount = 0;

        // 读入帧动画的数量
        cellCount = in.readShort();

        // [  帧序号(16bit) 翻转(8bit) 变体数量(16bit)  [  四边形个数(16bit)  四边形数据(每个4 x 16bit)  ]  ]

        // 读取动作的坐标、序号、水平偏移、垂直偏移信息
        cd.cellFrames = new short[cellCount][];
        cd.cellFlags = new short[cellCount][];
        // cellQuads is only temporary: its contents are copied into packedQuads and the field is
        // set to null before load returns.
        cd.cellQuads = new short[cellCount][][][];

        int partCount = 0;
        int variantCount = 0;

        // 读取单个精灵的动作坐标数据
        for (m = 0; m < cellCount; m++) {
            // 读入精灵拆解块
            partCount = in.readShort();

            // All three per-cell arrays get one slot per part so they can be indexed together by
            // [cell][part].
            cd.cellFrames[m] = new short[partCount];
            cd.cellFlags[m] = new short[partCount];
            cd.cellQuads[m] = new short[partCount][][];

            // 读取每个部件
            for (j = 0; j < partCount; j++) {
                cd.cellFrames[m][j] = in.readShort();
                cd.cellFlags[m][j] = (short) (in.readByte() & 0xff);

                // 动作矩阵变体总数量
                variantCount = in.readShort();

                // Each part has its own variant count here, but the packing below uses only the
                // first columns variants of every part.
                cd.cellQuads[m][j] = new short[variantCount][];

                for (int v = 0; v < variantCount; v++) {
                    // The stored count is in quads; shifting left by two turns it into shorts, so
                    // 5 quads need 20 shorts.
                    zcnt = in.readShort() << 2;

                    scnt = 0;

                    cd.cellQuads[m][j][v] = new short[zcnt];

                    while (scnt < zcnt) {
                        cd.cellQuads[m][j][v][scnt++] = in.readShort();
                        cd.cellQuads[m][j][v][scnt++] = in.readShort();
                        cd.cellQuads[m][j][v][scnt++] = in.readShort();
                        cd.cellQuads[m][j][v][scnt++] = in.readShort();
                    }
                }
            }
        }

        // 首先将序号值找到最大的
        short index = 0;

        // Finds the largest frame number; because index starts at 0, the map built from it always
        // has at least one entry.
        for (int n = cd.frameIndexMap.length - 1; n >= 0; n--) {
            if (cd.frameIndexMap[n] > index) {
                index = cd.frameIndexMap[n];
            }
        }
        // 按找到的最大编号生成新的映射数组
        final short[] map = new short[index + 1];

        // 将所有坐标逻辑位置设置为-1
        for (short n = (short) (map.length - 1); n >= 0; n--) {
            // -1 marks every frame number that no frame uses.
            map[n] = -1;
        }

        // 按位置进行赋值，这样就不存在错误的情况
        for (int n = 0; n < cd.frameIndexMap.length; n++) {
            // Inverts the table so it maps frame number to frame index; for numbers {5, 2} the map
            // has length 6, with map[5]=0, map[2]=1 and -1 elsewhere. If two frames share a
            // number, the later index wins, and a negative 16-bit number throws
            // ArrayIndexOutOfBoundsException.
            map[cd.frameIndexMap[n]] = (short) n;
        }

        // 将映射新表存放到帧移位中
        cd.frameIndexMap = map;

        // 列数
        cd.columns = cd.cellQuads[0][0].length;

        // 将每个动画的四边形数据合并为一个连续数组
        cd.cellSizes = new byte[cd.cellQuads.length][];
        // Both tables get one row per cell, in the same order as cellQuads.
        cd.packedQuads = new short[cd.cellSizes.length][];

        // 生成记数信息表
        for (int ii = cd.cellSizes.length - 1; ii >= 0; ii--) {
            // One count per part and variant slot. columns comes from the first part of the first
            // cell, so load needs at least one such part, and any part with fewer variants than
            // columns throws ArrayIndexOutOfBoundsException below.
            cellCount = (cd.columns * cd.cellQuads[ii].length);

            // 此处生成的组件数量。
            cd.cellSizes[ii] = new byte[cellCount];

            for (int iii = 0; iii < cd.cellQuads[ii].length; iii++) {
                for (int jj = 0; jj < cd.columns; jj++) {
                    // The quad count is stored as a byte, so counts above 127 wrap to negative
                    // values.
                    cd.cellSizes[ii][(iii * cd.columns) + jj] = (byte) (cd.cellQuads[ii][iii][jj].length / 4);
                }
            }
        }

        // 计算数据总数量
        for (int ii = cd.cellSizes.length - 1; ii >= 0; ii--) {
            // cellCount is reused here as the total number of quads in the cell.
            cellCount = 0;

            for (int iii = cd.cellSizes[ii].length - 1; iii >= 0; iii--) {
                cellCount += cd.cellSizes[ii][iii];
            }

            // Four shorts per quad.
            cd.packedQuads[ii] = new short[cellCount * 4];
        }

        // 生成数据存放表
        for (int ii = cd.packedQuads.length - 1; ii >= 0; ii--) {
            // The copy order, with part as the outer loop and variant as the inner one, matches
            // the slot order part*columns+variant used for cellSizes.
            cellCount = 0;

            for (int iii = 0; iii < cd.cellQuads[ii].length; iii++) {
                for (int jj = 0; jj < cd.columns; jj++) {
                    for (int kk = 0; kk < cd.cellQuads[ii][iii][jj].length; kk++) {
                        // cellCount now counts the shorts written and ends at
                        // packedQuads[ii].length.
                        cd.packedQuads[ii][cellCount++] = cd.cellQuads[ii][iii][jj][kk];
                    }
                }
            }
        }

        // 删除原始坐标数据
        cd.cellQuads = null;

        // 释放冗余内存
        System.gc();

        return cd;
    }

    /**
     * Overwrites each frame's width and height with the decoded image's size and recomputes the
     * derived anchor offsets, leaving the atlas index and position untouched. images must hold at
     * least frameCount entries, in frame index order.
     */
    private static final void initFrameSizes(CartoonData cd, Image[] images) {
        // 重置图片信息
        for (int n = 0, i = 0; i < cd.frameCount; i++) {
            // Skips slots 0 to 2: the atlas index, x and y.
            n += 3;

            // 重置宽度
            cd.frameRects[n++] = (short) images[i].getWidth();
            // 重置高度
            cd.frameRects[n++] = (short) images[i].getHeight();

            // Type 2 sets offX to width-1 and offY to 0, type 3 sets both offsets to the far edge,
            // and type 4 sets offX to 0 and offY to height-1; other types keep the offsets read by
            // load. A 20 by 10 image under type 3 gets 19 and 9.
            switch (cd.layoutType) {
                case 2:
                    cd.frameRects[n++] = (short) (images[i].getWidth() - 1);
                    cd.frameRects[n++] = 0;
                    break;

                case 3:
                    cd.frameRects[n++] = (short) (images[i].getWidth() - 1);
                    cd.frameRects[n++] = (short) (images[i].getHeight() - 1);
                    break;

                case 4:
                    cd.frameRects[n++] = 0;
                    cd.frameRects[n++] = (short) (images[i].getHeight() - 1);
                    break;

                default:
                    n += 2;
                    break;
            }
        }

    }

    /*
     * @param x 开始X坐标
     * @param y 开始Y坐标
     */
    public static final void drawGroup(Graphics g, Image[] images, CartoonData cd, int groupIndex, int x, int y, boolean mirrorX, boolean mirrorY) {
        // 交换偏移用的临时变量
        int t = 0;

        // 翻转标志
        int pd = 0;

        // 获取转换后的帧序号
        int animate = 0;

        // j is the read cursor into the group row, and k is the frame number of the current part.
        int j = 0;
        int k = 0;

        // 帧信息在 frameRects 中的读取位置
        int pos = 0;

        // 序号
        int index = 0;

        // 区域位移
        int nx = 0;
        int ny = 0;

        // 坐标
        int posX = 0;
        int posY = 0;

        // 区域大小
        int width = 0;
        int height = 0;

        // 偏移
        int offX = 0;
        int offY = 0;

        // 翻转对应矩阵
        int lm = 0;

        // The group row holds four shorts per part: flip flags, frame number, x offset and y
        // offset.
        final short[] dat = cd.groups[groupIndex];

        // j advances twice before the flip switch and twice in the position calculation, so each
        // pass consumes exactly one part.
        for (; j < dat.length; ) {
            // 该组部件的翻转标志
            pd = dat[j++];

            // 第几帧数
            k = dat[j++];

            // 获取其在矩阵中的逻辑位置
            animate = cd.frameIndexMap[k];

            // animate is the frame index from frameIndexMap; a frame number mapped to -1 gives a
            // negative position and an ArrayIndexOutOfBoundsException.
            pos = animate * 7;
            // 原有图片信息
            index = cd.frameRects[pos++];
            // 原有图片位置
            nx = cd.frameRects[pos++];
            ny = cd.frameRects[pos++];
            // 原有图片大小
            width = cd.frameRects[pos++];
            height = cd.frameRects[pos++];
            // 原有图片动作偏移量 此为原有图片坐标，及系统默认坐标系。
            offX = cd.frameRects[pos++];
            // Slot 6 is the last of the seven, so pos is not advanced past it.
            offY = cd.frameRects[pos];

            // 需要注意的是：
            // 实际图片都是按左上角为原点进行镜像等操作，因此新坐标必须以其图片左上角为基准对齐。
            // 因此如果做镜像变换，只需按该图片位移进行偏移对齐，则卡通图片将被正确翻转。

            if (mirrorX) {
                // 图片
                pd ^= 1;
            }

            // In pd, value 1 flips horizontally, value 2 flips vertically and value 4 swaps the
            // axes, so mirroring toggles the two low bits and keeps the swap.
            if (mirrorY) {
                // 图片
                pd ^= 2;
            }

            // Each of the 8 flag values moves the anchor offset into the transformed image and
            // picks the transform code lm passed to ImageUtil. For example, a horizontal flip with
            // width 20 and offX 5 gives offX 14.
            switch (pd) {
                //-------------------------------------------------------------------------------
                case 0:

                    // 图片
                    lm = 0;
                    break;

                //-------------------------------------------------------------------------------
                case 1:
                    // 偏移
                    offX = width - offX - 1;

                    // 图片
                    lm = 2;
                    break;

                //-------------------------------------------------------------------------------
                case 2:
                    // 偏移
                    offY = height - offY - 1;

                    // 图片
                    lm = 1;
                    break;

                //-------------------------------------------------------------------------------
                case 3:
                    // 偏移
                    offX = width - offX - 1;
                    // Both flips mirror the anchor on both axes: width 20, height 10, offX 5 and
                    // offY 3 give 14 and 6.
                    offY = height - offY - 1;

                    // 图片
                    lm = 3;
                    break;

                //-------------------------------------------------------------------------------
                case 4:
                    // 交换偏移
                    t = offX;

                    // With the axes swapped, the new x offset is measured along the original
                    // height: height 10, offY 3 and offX 5 give offX 6 and offY 5.
                    offX = height - offY - 1;
                    offY = t;

                    // 图片
                    lm = 5;
                    break;

                //-------------------------------------------------------------------------------
                case 5:
                    // 交换偏移
                    t = offX;

                    // A plain swap, so offsets 5 and 3 become 3 and 5.
                    offX = offY;
                    offY = t;

                    // 图片
                    lm = 4;
                    break;

                //-------------------------------------------------------------------------------
                case 6:
                    // 交换偏移
                    t = offX;

                    // Both swapped offsets are mirrored: width 20, height 10, offX 5 and offY 3
                    // give offX 6 and offY 14.
                    offX = height - offY - 1;
                    offY = width - t - 1;

                    // 图片
                    lm = 7;

                    break;

                //-------------------------------------------------------------------------------
                case 7:
                    // 交换偏移
                    t = offX;

                    // Only the new y offset is mirrored: width 20 with offX 5 and offY 3 gives
                    // offX 3 and offY 14.
                    offX = offY;
                    offY = width - t - 1;

                    // 图片
                    lm = 6;

                    break;

                default:
                    break;
            }

            // 坐标 +-[组内偏移+独立动作偏移]
            posX = mirrorX ? x - dat[j++] - offX
                    : x + dat[j++] - offX;

            // Under mirroring the group's own offset is subtracted instead of added, so the part
            // lands on the other side of the anchor x,y; the transformed anchor offset is
            // subtracted in both cases.
            posY = mirrorY ? y - dat[j++] - offY
                    : y + dat[j++] - offY;

            // With per-frame images the array is indexed by frame index and each image is drawn
            // whole; otherwise it is indexed by atlas slot and only the x, y, width, height region
            // is cut out.
            if (cd.perFrameImages) {
                // 每帧图片，则将整个图片进行绘制，不能进行大图分割。
                ImageUtil.drawImageTransformed(g, images[animate], posX, posY, Graphics.LEFT | Graphics.TOP, lm);
            } else {
                // 旋转目标区域并绘制图片
                ImageUtil.drawRegion(g, images[index], nx, ny, width, height, lm, posX, posY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Loads one image in readImage's format from a resource and returns null when reading fails
     * with an IOException.
     */
    public static final Image loadImage(String file) {
        // Class.getResourceAsStream is called on String's class, so a name without a leading '/'
        // is resolved under the java/lang package.
        final InputStream is = file.getClass().getResourceAsStream(file);

        final DataInputStream dis = new DataInputStream(is);

        Image image = null;

        try {
            image = readImage(dis);

            dis.close();
        } catch (IOException exception) {
            exception.printStackTrace();
            image = null;
        }

        return image;
    }

    /**
     * The format is width and height as ints, a compression byte, colorCount and a palette of that
     * many ARGB ints, then pixel indices into that palette packed by compression mode. An unknown
     * mode returns null after the palette has already been consumed.
     */
    public static final Image readImage(DataInputStream dis) throws IOException {
        Image image = null;

        final int width = dis.readInt();
        final int height = dis.readInt();
        final int compression = dis.readByte();

        // Entries are filled left to right, top to bottom, each with a palette colour.
        final int[] data = new int[width * height];

        final int colorCount = dis.readInt();

        final int[] colors = new int[colorCount];

        int color = 0;

        for (int ii = 0; ii < colorCount; ii++) {
            colors[ii] = dis.readInt();
        }

        int p = 0;

        switch (compression) {
            // 4位索引
            case 0:
                // 每字节2个像素

                while (p < data.length) {
                    // The high nibble is the first pixel, so byte 0x3A gives colors[3] and then
                    // colors[10].
                    final int pixel = dis.readByte() & 0xff;
                    color = pixel >> 4 & 0xf;
                    data[p++] = colors[color];

                    // 循环结束了
                    if (p >= data.length) {
                        // With an odd pixel count, the low nibble of the last byte is ignored.
                        break;
                    }

                    color = pixel & 0xf;
                    data[p++] = colors[color];
                }

                break;

            // 6位索引
            case 1:

                // 每3字节4个像素

                int t = 0;

                // t tracks which of the four 6-bit indices in a 24-bit group comes next; a new
                // three-byte group is read only when t is 0.
                while (p < data.length) {
                    switch (t) {
                        case 0:
                            color = ((dis.readByte() & 0xff) << 16) | ((dis.readByte() & 0xff) << 8) | (dis.readByte() & 0xff);

                            // The first pixel of a group takes the top six bits.
                            data[p++] = colors[(color >> 18) & 0x3f];
                            t = 1;
                            break;

                        case 1:
                            data[p++] = colors[(color >> 12) & 0x3f];
                            t = 2;
                            break;

                        case 2:
                            data[p++] = colors[(color >> 6) & 0x3f];
                            t = 3;
                            break;

                        case 3:
                            data[p++] = colors[color & 0x3f];
                            t = 0;
                            break;

                        default:
                            break;
                    }
                }

                break;

            // 8位索引
            case 2:
                // 每字节1个像素
                while (p < data.length) {
                    // Indices run from 0 to 255; a palette smaller than the largest index used
                    // throws ArrayIndexOutOfBoundsException.
                    color = dis.readByte() & 0xff;
                    data[p++] = colors[color];
                }

                break;

            // 12位索引
            case 3:
                // 每3字节2个像素

                while (p < data.length) {
                    color = ((dis.readByte() & 0xff) << 16) | ((dis.readByte() & 0xff) << 8) | (dis.readByte() & 0xff);

                    // The high 12 bits come first; as in mode 0, an odd pixel count leaves the low
                    // half of the last group unused.
                    data[p++] = colors[(color >> 12) & 0xfff];

                    // 循环结束了
                    if (p >= data.length) {
                        break;
                    }

                    data[p++] = colors[color & 0xfff];
                }

                break;

            // 短整型 两个字节
            case 4:
                // 每个像素2个字节
                while (p < data.length) {
                    // Indices run from 0 to 65535 and are read big-endian.
                    color = dis.readShort() & 0xffff;
                    data[p++] = colors[color];
                }
                break;

            default:
                return null;
        }

        // processAlpha is true, so the top byte of each palette entry is used as alpha.
        image = Image.createRGBImage(data, width, height, true);

        return image;
    }

    /**
     * Reads the definition, then an int image count and that many images in readImage's format,
     * then sizes the frames from those images and switches drawing to per-frame images. Returns
     * null for a wrong tag or any IOException.
     */
    public static final CartoonData loadCartoon(String file) {
        final InputStream is = file.getClass().getResourceAsStream(file);

        final DataInputStream dis = new DataInputStream(is);

        CartoonData cd = null;

        try {
            cd = load(dis);

            // 无效文件
            if (cd == null) {
                dis.close();
                return null;
            }

            // 此处帧数。
            cd.frameImages = new Image[dis.readInt()];

            // One image per frame index, in the order the frames were listed.
            for (int i = 0; i < cd.frameImages.length; i++) {
                cd.frameImages[i] = readImage(dis);
            }

            // Must run after every image is decoded, since it reads their sizes.
            initFrameSizes(cd, cd.frameImages);

            // From here on, drawGroup indexes images by frame index rather than by atlas slot.
            cd.perFrameImages = true;

            dis.close();
        } catch (IOException exception) {
            // Any read failure discards the partly built instance.
            exception.printStackTrace();
            cd = null;
        }

        return cd;
    }

}
