/*
 * Callbacks a list row uses to report taps on its item and its heart, by adapter position.
 */
package textr.tures.add;

public interface OnNoteListener {
    void onNoteClick(int position);
    void onHeartClick(int position);
}
