// Stand-in for the pull-to-update library (not served here): PullToUpdateListView's callbacks.
package pt.fjss.pulltoupdatelibrary;

public interface IonRefreshListener {
    // The list was pulled down at its top.
    void onRefreshUp();

    // The list was pulled up at its end (the library's spelling).
    void onRefeshDown();
}
