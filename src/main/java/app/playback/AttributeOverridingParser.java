/*
 * Wraps an XmlPullParser and forwards every call to it unchanged, except the name-based
 * getAttributeValue. That lookup returns a value from a fixed map when the wrapped parser is on a
 * start tag with a given depth and name and the attribute has no namespace. The index-based
 * accessors such as getAttributeCount, getAttributeName and getAttributeValue(int) still report
 * the document's own attributes, so only callers that look attributes up by name see the
 * replacements.
 */
package app.playback;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AttributeOverridingParser implements XmlPullParser {
    /**
     * Same object as parser; the forwarding methods go through this field, and the override lookup
     * goes through parser.
     */
    public final XmlPullParser delegate;
    /**
     * The getDepth value of the element whose attributes are replaced.
     */
    public final int depth;
    /**
     * Compared with Objects.equals, so a null tag name matches only when the wrapped parser
     * reports a null name.
     */
    public final String tagName;
    /**
     * Raw map from attribute name to replacement value; each value is cast to String when read, so
     * a value of another type fails with ClassCastException at lookup time.
     */
    public final Map overrides;
    public final XmlPullParser parser;

    /**
     * Both parser fields receive the same wrapped parser, and the map is stored by reference, so
     * later changes to the caller's map show up in lookups.
     */
    public AttributeOverridingParser(XmlPullParser xmlPullParser, int depth, String tagName, Map overrides) {
        this.parser = xmlPullParser;
        this.depth = depth;
        this.tagName = tagName;
        this.overrides = overrides;
        this.delegate = xmlPullParser;
    }

    public final void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        this.delegate.defineEntityReplacementText(entityName, replacementText);
    }

    public final int getAttributeCount() {
        return this.delegate.getAttributeCount();
    }

    public final String getAttributeName(int index) {
        return this.delegate.getAttributeName(index);
    }

    public final String getAttributeNamespace(int index) {
        return this.delegate.getAttributeNamespace(index);
    }

    public final String getAttributePrefix(int index) {
        return this.delegate.getAttributePrefix(index);
    }

    public final String getAttributeType(int index) {
        return this.delegate.getAttributeType(index);
    }

    /**
     * Resolves an attribute by name, giving the override first and the wrapped parser's value
     * second.
     */
    public final String getAttributeValue(String namespace, String name) {
        try {
            XmlPullParser xmlPullParser = this.parser;
            // A null or empty namespace is treated as no namespace, so a namespaced lookup never
            // sees an override.
            if (namespace == null || namespace.length() == 0) {
                // All three checks must hold. For example, with depth 2 and tag "Period", the
                // override applies at Period's START_TAG at depth 2, but not at its END_TAG or at
                // a nested Period at depth 4.
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getDepth() == this.depth && Objects.equals(xmlPullParser.getName(), this.tagName)) {
                    Map map = this.overrides;
                    // containsKey is used rather than a null check on get, so a key mapped to null
                    // returns null and hides the real attribute.
                    if (map.containsKey(name)) {
                        return (String) map.get(name);
                    }
                }
            }
            // No override applies, so the document's value is returned.
            return xmlPullParser.getAttributeValue(namespace, name);
        } catch (Throwable error) {
            // getEventType can throw the checked XmlPullParserException; it is rethrown unchanged
            // although this interface method does not declare it. The throw keyword only satisfies
            // the compiler, since sneakyThrow never returns normally.
            throw sneakyThrow(error);
        }
    }

    /**
     * Index lookups are not overridden, so iterating attributes by index yields the original
     * values.
     */
    public final String getAttributeValue(int index) {
        return this.delegate.getAttributeValue(index);
    }

    public final int getColumnNumber() {
        return this.delegate.getColumnNumber();
    }

    public final int getDepth() {
        return this.delegate.getDepth();
    }

    public final int getEventType() throws XmlPullParserException {
        return this.delegate.getEventType();
    }

    public final boolean getFeature(String name) {
        return this.delegate.getFeature(name);
    }

    public final String getInputEncoding() {
        return this.delegate.getInputEncoding();
    }

    public final int getLineNumber() {
        return this.delegate.getLineNumber();
    }

    public final String getName() {
        return this.delegate.getName();
    }

    public final String getNamespace() {
        return this.delegate.getNamespace();
    }

    public final String getNamespace(String prefix) {
        return this.delegate.getNamespace(prefix);
    }

    public final int getNamespaceCount(int index) throws XmlPullParserException {
        return this.delegate.getNamespaceCount(index);
    }

    public final String getNamespacePrefix(int index) throws XmlPullParserException {
        return this.delegate.getNamespacePrefix(index);
    }

    public final String getNamespaceUri(int index) throws XmlPullParserException {
        return this.delegate.getNamespaceUri(index);
    }

    public final String getPositionDescription() {
        return this.delegate.getPositionDescription();
    }

    public final String getPrefix() {
        return this.delegate.getPrefix();
    }

    public final Object getProperty(String name) {
        return this.delegate.getProperty(name);
    }

    public final String getText() {
        return this.delegate.getText();
    }

    public final char[] getTextCharacters(int[] holderForStartAndLength) {
        return this.delegate.getTextCharacters(holderForStartAndLength);
    }

    public final boolean isAttributeDefault(int index) {
        return this.delegate.isAttributeDefault(index);
    }

    public final boolean isEmptyElementTag() throws XmlPullParserException {
        return this.delegate.isEmptyElementTag();
    }

    public final boolean isWhitespace() throws XmlPullParserException {
        return this.delegate.isWhitespace();
    }

    public final int next() throws IOException, XmlPullParserException {
        return this.delegate.next();
    }

    public final int nextTag() throws IOException, XmlPullParserException {
        return this.delegate.nextTag();
    }

    public final String nextText() throws IOException, XmlPullParserException {
        return this.delegate.nextText();
    }

    public final int nextToken() throws IOException, XmlPullParserException {
        return this.delegate.nextToken();
    }

    public final void require(int type, String namespace, String name) throws IOException, XmlPullParserException {
        this.delegate.require(type, namespace, name);
    }

    public final void setFeature(String name, boolean state) throws XmlPullParserException {
        this.delegate.setFeature(name, state);
    }

    public final void setInput(Reader reader) throws XmlPullParserException {
        this.delegate.setInput(reader);
    }

    public final void setProperty(String name, Object value) throws XmlPullParserException {
        this.delegate.setProperty(name, value);
    }

    public final void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        this.delegate.setInput(inputStream, inputEncoding);
    }

    // Rethrows a checked parser exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and does no runtime check, so the original exception object
        // propagates with its own type.
        throw (T) thrown;
    }
}
