package app.ads;

import app.base.DimenIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.hk43420.race668.MyApplication;
import com.hk43420.race668.libs.JNIHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import r4.g_2;

import r5.A_2;
import r5.C_2;

public abstract class ImageLoaderSetup {
    /**
     * Configuration runs inside a main-thread post. The loader is not configured until that posted
     * task runs, after this method returns.
     */
    public static void initImageLoader() {
        new Handler(Looper.getMainLooper()).post(() -> {
            q4.c_2 options = new q4.c_2.b_2()
                    .A(DimenIds.dimenId4)
                    .y(DimenIds.dimenId4)
                    .z(DimenIds.dimenId4)
                    .v(true)
                    .u(true)
                    .t();

            q4.e_2 config = new q4.e_2.b_2(MyApplication.getAppContext())
                    .x(new NetworkImageFetcher(MyApplication.getAppContext()))
                    .B(3)
                    .v()
                    .w(new n4.c_2())
                    .A(g_2.LIFO)
                    .z(new p4.c_2())
                    .u(options)
                    .t();

            q4.d_2.h().i(config);
        });
    }

    public static class NetworkImageFetcher extends v4.a_2 {
        NetworkImageFetcher(Context context) {
            super(context);
        }

        @Override
        protected InputStream h(String imageUri, Object extra) throws IOException {
            A_2.a_2 requestBuilder = new A_2.a_2();
            requestBuilder.d("Authorization", JNIHelper.e());
            requestBuilder.d("Timekey", JNIHelper.d(String.valueOf(AppUtils.getGmtTimeMillis())));
            requestBuilder.d("Version", AppUtils.getAppVersionTag());
            requestBuilder.d("api", String.valueOf(1));
            requestBuilder.i(imageUri);

            C_2 response = HttpClientHolder.getInstance().getClient().a(requestBuilder.b()).execute();
            // A non-success or bodiless response is closed and turned into an IOException carrying
            // the status code.
            if (!response.x() || response.d() == null) {
                response.close();
                throw new IOException("Image request failed with response code " + response.p());
            }

            // decodeStream returns null for data it cannot decode, and compress then throws
            // NullPointerException. PNG ignores the quality argument 0.
            Bitmap bitmap = BitmapFactory.decodeStream(response.d().byteStream());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
            // The whole image is buffered in memory first, which lets the response close before
            // the stream is returned.
            response.close();
            return new ByteArrayInputStream(outputStream.toByteArray());
        }
    }
}
