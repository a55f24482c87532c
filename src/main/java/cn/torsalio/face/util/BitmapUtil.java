/*
 * JPEG-encodes Android bitmaps for upload: bitmapToCompress lowers quality until the data fits a
 * KB cap and returns it Base64-encoded in a PicCompress with before and after sizes. The other
 * helpers measure a full-quality JPEG, convert to RGB_565 with an even width, or rescale by a
 * factor; none of them share state.
 */
package cn.torsalio.face.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.torsalio.face.model.PicCompress;

import java.io.ByteArrayOutputStream;

public class BitmapUtil
{

    /**
     * A null bitmap yields an empty PicCompress; on an exception the partly filled result is still
     * returned.
     */
    public static PicCompress bitmapToCompress(Bitmap bit)
    {
        // KB cap for the final JPEG: 150, or 400 when the longer side exceeds 1920 px.
        int maxSize = 150;

        int max = bit == null ? 0 : Math.max(bit.getWidth(), bit.getHeight());

        if (max > 1920)
        {
            maxSize = 400;
        }

        PicCompress picCompress = new PicCompress();

        ByteArrayOutputStream baos = null;

        try
        {
            if (bit != null)
            {

                // 压缩bitmap
                baos = new ByteArrayOutputStream();

                // First-pass quality follows the longer side: 100 below 720 px, 80 below 1280,
                // otherwise 60.
                if (max < 720)
                {
                    // 默认质量
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                else if (max >= 720 && max < 1280)
                {
                    bit.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                }
                else if (max >= 1280 && max < 1920)
                {
                    bit.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                }
                else
                {
                    bit.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                }

                picCompress.setOldSize(baos.toByteArray().length / 1024);

                // Bitmaps in other configs are replaced by an ARGB_8888 decode of the first-pass
                // JPEG before reencoding.
                if (bit.getConfig() != Bitmap.Config.ARGB_8888)
                {

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bit = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(),
                            opts);

                }

                // There are at most two retries, at 40 then 20; the next step reaches 0 and
                // breaks, so the result may still exceed the cap. Example: 300 KB at quality 80
                // against a 150 KB cap retries at 40, then at 20.
                int quality = 60;
                while (baos.toByteArray().length / 1024 > maxSize && quality > 0)
                {
                    quality -= 20;
                    if (quality > 10)
                    {
                        baos.reset();
                        bit.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    }
                    else
                    {
                        break;
                    }

                }

                // Closing a ByteArrayOutputStream has no effect, so toByteArray below and the
                // second close in finally still work.
                baos.flush();
                baos.close();

                byte[] byteArray = baos.toByteArray();

                picCompress.setPic(Base64.encodeToString(byteArray, Base64.DEFAULT));
                picCompress.setSize(byteArray.length / 1024);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (baos != null)
                {
                    baos.flush();
                    baos.close();
                }
            }
            catch (Exception e)
            {

                e.printStackTrace();
            }
        }

        return picCompress;
    }

    /**
     * Returns bytes, not KB as bitmapToCompress does.
     */
    public static int getPicSize(Bitmap orginbitmap)
    {
        // Bitmap 读取出来并不是压缩过的，所以要重新得到图片的大小，就需要重新压缩据。
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // 缩率越高，生成的图片数据越小
        orginbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        return bStream.toByteArray().length;
    }

    public static Bitmap checkBit(Bitmap bit)
    {
        Bitmap result = bit;

        if (bit.getConfig() != Bitmap.Config.RGB_565)
        {
            result = bit.copy(Bitmap.Config.RGB_565, true);
        }

        // 如果图片宽度是奇数，需要进行位图的宽度裁剪
        if (bit.getWidth() % 2 != 0)
        {
            // An odd width loses one column by scaling, e.g. 641x480 becomes 640x480.
            result = Bitmap.createScaledBitmap(result, bit.getWidth() - 1, bit.getHeight(), true);
        }

        return result;
    }

    public static Bitmap compressSize(Bitmap bit, double proportion)
    {
        // Both sides are truncated, e.g. 1000x750 at 0.5 gives 500x375.
        return Bitmap.createScaledBitmap(bit, (int) (bit.getWidth() * proportion),
                (int) (bit.getHeight() * proportion), true);

    }

}
