package app.playback;

/**
 * Identifies one surface attached to a protected output: the controller generation it was attached
 * for and whether it was accepted. Equal tokens name the same attach.
 */
public final class OutputToken {
    public final long revision;
    public final boolean ready;

    public OutputToken(long revision, boolean ready) {
        this.revision = revision;
        this.ready = ready;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OutputToken)) {
            return false;
        }
        OutputToken other = (OutputToken) obj;
        // Both fields count, so an accepted and a refused attach with the same revision are
        // different tokens.
        return this.revision == other.revision && this.ready == other.ready;
    }

    @Override
    public final int hashCode() {
        // Matches equals; for example revision 1, ready true gives 1 * 31 + 1231 = 1262.
        return Long.hashCode(this.revision) * 31 + Boolean.hashCode(this.ready);
    }

    @Override
    public final String toString() {
        return "OutputToken(revision=" + this.revision + ", ready=" + this.ready + ")";
    }
}
