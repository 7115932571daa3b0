// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.ProgramInformation.
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;

public class ProgramInformation {
    @Nullable public final String title;
    @Nullable public final String source;
    @Nullable public final String copyright;
    @Nullable public final String moreInformationURL;
    @Nullable public final String lang;

    public ProgramInformation(@Nullable String title, @Nullable String source, @Nullable String copyright,
                              @Nullable String moreInformationURL, @Nullable String lang) {
        this.title = title;
        this.source = source;
        this.copyright = copyright;
        this.moreInformationURL = moreInformationURL;
        this.lang = lang;
    }
}
