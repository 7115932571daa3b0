// Stand-in for the native part of android.graphics.pdf.PdfRenderer, which does not run under
// Robolectric: a shadow that reads the page count and page sizes (MediaBox, in points) from the
// file itself. It renders nothing: a rendered page is left as the caller filled it.
package org.robolectric.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the page count and page sizes by scanning the file's text for page objects and MediaBox
 * entries, where PdfRenderer parses the document in native code.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private final ArrayList<int[]> pageSizes = new ArrayList<>();
    private boolean closed;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            in.getChannel().position(0);
            in.transferTo(bytes);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // a page without its own MediaBox inherits the first one given (its page tree's)
        Matcher box = MEDIA_BOX.matcher(text);
        int[] inherited = box.find() ? size(box) : new int[] {612, 792};
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int end = text.indexOf("endobj", page.end());
            Matcher own = MEDIA_BOX.matcher(text.substring(text.lastIndexOf("obj", page.start()) + 1, end < 0 ? text.length() : end));
            pageSizes.add(own.find() ? size(own) : inherited);
        }
    }

    private static int[] size(Matcher box) {
        return new int[] {
            (int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
            (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))
        };
    }

    @Implementation
    protected int getPageCount() {
        // PdfRenderer throws IllegalStateException here once closed, but this stub still returns
        // the count.
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // Nothing checks for a page that is still open; PdfRenderer throws IllegalStateException
        // then.
        PdfRenderer.Page page = Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {realRenderer, index});
        ShadowPage shadow = Shadow.extract(page);
        shadow.index = index;
        shadow.width = pageSizes.get(index)[0];
        shadow.height = pageSizes.get(index)[1];
        return page;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        int index;
        int width;
        int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /**
         * Draws nothing and checks no argument, unlike PdfRenderer, which renders the page into
         * the bitmap.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
