package app.ads;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipCodec {

    // 壓縮字串 → GZIP 的 byte[] → Base64 編碼後回傳純文字字串
    public static String compress(String str) throws IOException {
        // str.length() is only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        // 建立 GZIP 壓縮輸出流（外層包 out）
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // 把原始字串 bytes 寫進 GZIP 流（會把資料壓縮）
        gzip.write(str.getBytes());
        // 一定要 close，GZIP 會在 close 時寫入收尾資訊（CRC/長度等）
        gzip.close();
        // 取得壓縮後的二進位資料
        byte[] zipped = out.toByteArray();
        // 關閉 ByteArrayOutputStream
        out.close();
        // 用 Base64 把二進位轉成可放進文字傳輸/存檔的字串
        return Base64.encodeToString(zipped, Base64.NO_WRAP);
    }


    /**
     * Input that is not gzip data throws an IOException from the GZIPInputStream constructor.
     */
    public static String decompress(String zipStr) throws IOException {
        // 用 Base64 把字串還原成壓縮後的二進位資料
        byte[] zipped = Base64.decode(zipStr, Base64.DEFAULT);
        ByteArrayInputStream in = new ByteArrayInputStream(zipped);
        // 建立 GZIP 解壓縮輸入流
        GZIPInputStream unzip = new GZIPInputStream(in);

        // 用 InputStreamReader 以固定 UTF-8 方式把 bytes → String
        // 否則這邊會依平台預設編碼而不同
        BufferedReader reader = new BufferedReader(new InputStreamReader(unzip, StandardCharsets.UTF_8));
        char[] buffer = new char[1024];
        int count;
        StringBuilder sb = new StringBuilder();
        // 逐段讀取解壓後的內容，換行照留
        while ((count = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, count);
        }
        // 關閉 Reader
        reader.close();
        // 關閉 GZIP 輸入流
        unzip.close();
        // 關閉 ByteArrayInputStream
        in.close();
        // 回傳還原後的原始字串
        return sb.toString();
    }

}
