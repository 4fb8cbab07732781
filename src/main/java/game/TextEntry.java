package game;

/**
 * A name typed letter by letter. The last letter stays pending (mode 0) until about a second
 * after its key, then it is committed (mode 1).
 */
public final class TextEntry {

    private StringBuffer text = new StringBuffer();
    private long pendingSince;
    private boolean pending;

    public void setText(String s) {
        // Replacing the text also ends any pending letter.
        text = new StringBuffer(s);
        pending = false;
    }

    public String getText() {
        return text.toString();
    }

    public void clear() {
        setText("");
    }

    /** A letter is appended; 8 and 127 delete the last letter. */
    public void handleKey(int key, long time) {
        // Both signs of 8 and 127 delete. Deleting also ends the pending state.
        if (Math.abs(key) == 8 || Math.abs(key) == 127) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            pending = false;
        } else if (key >= 'A' && key <= 'Z' || key >= 'a' && key <= 'z') {
            text.append((char) key);
            // Each new letter starts its one-second wait again.
            pendingSince = time;
            pending = true;
        }
    }

    public void update(long now) {
        // 1000 is in the unit of the times passed to handleKey(); with ms, a letter commits a
        // second after its key.
        if (pending && now - pendingSince >= 1000) {
            pending = false;
        }
    }

    public int mode() {
        return pending ? 0 : 1;
    }
}
