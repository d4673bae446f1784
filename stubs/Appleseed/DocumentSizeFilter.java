// Stand-in for the host program (a data-logger desktop program): keeps a document to a maximum length.
package Appleseed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class DocumentSizeFilter extends DocumentFilter
{
    private final int m_iMaxChars;

    public DocumentSizeFilter(int maxChars) {
        m_iMaxChars = maxChars;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        int room = m_iMaxChars - (fb.getDocument().getLength() - length);
        if (text != null && text.length() > room) {
            text = text.substring(0, Math.max(room, 0));
        }
        super.replace(fb, offset, length, text, attrs);
    }
}
