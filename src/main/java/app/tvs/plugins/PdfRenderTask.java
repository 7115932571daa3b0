/*
 * Renders one zero-based page of a PDF off the main thread and answers a Flutter
 * MethodChannel.Result. A missing file, a page index at or past the page count, or any exception
 * while opening or drawing becomes an error code. A drawn page becomes PNG bytes. Each reply is
 * posted to the plugin's mainHandler, so the Result is answered on the main thread.
 */
package app.tvs.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Renders one page of a PDF file to PNG bytes, on the plugin's executor, and answers on its main
 * handler.
 */
public final class PdfRenderTask implements Runnable {
    public final String path;
    public final PdfPreviewPlugin plugin;
    public final Integer page;
    public final MethodChannel.Result result;

    public PdfRenderTask(String path, PdfPreviewPlugin plugin, Integer page, MethodChannel.Result result) {
        this.path = path;
        this.plugin = plugin;
        this.page = page;
        this.result = result;
    }

    @Override
    public final void run() {
        File file = new File(this.path);
        if (!file.isFile()) {
            this.plugin.mainHandler.post(() -> this.result.error("PDF_NOT_FOUND", "No such file: " + this.path, null));
            return;
        }
        // Try-with-resources closes the renderer, then the descriptor, on each exit, including the
        // early return below.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            int count = renderer.getPageCount();
            // Pages count from zero, so with count 3 the valid pages are 0 to 2, and page 3
            // answers "Page 3 of 3". A null page fails unboxing here and a negative one fails in
            // openPage; both reach the catch below.
            if (this.page >= count) {
                this.plugin.mainHandler.post(() -> this.result.error("PDF_PAGE_OUT_OF_RANGE", "Page " + this.page + " of " + count, null));
                return;
            }
            byte[] png;
            try (PdfRenderer.Page pdfPage = renderer.openPage(this.page)) {
                // The bitmap takes the page's size in points, one pixel per point.
                Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
                // pages are drawn over white, as on paper
                bitmap.eraseColor(Color.WHITE);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Recycled only after compress has written the encoded image into out, whose bytes
                // stay valid.
                bitmap.recycle();
                png = out.toByteArray();
            }
            this.plugin.mainHandler.post(() -> this.result.success(png));
        } catch (Exception e) {
            this.plugin.mainHandler.post(() -> this.result.error("PDF_RENDER_FAILED", e.getMessage(), null));
        }
    }
}
