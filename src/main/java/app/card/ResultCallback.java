package app.card;

// 결과 콜백
public interface ResultCallback {
    /**
     * Reports only whether the operation succeeded, with no further detail.
     */
    void onResult(boolean isSuccess);
}
