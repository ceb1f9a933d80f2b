package android.support.v7.widget;

/**
 * Stand-in for the old support-library RecyclerView, which no registry serves. The served
 * com.melnykov:floatingactionbutton 1.3.0 can attach to one (the program never does), and its
 * FloatingActionButton does not load without these types. Nothing here is called.
 */
public class RecyclerView {
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
