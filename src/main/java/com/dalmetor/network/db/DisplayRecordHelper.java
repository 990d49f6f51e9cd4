/*
 * Static front for the display record DAO. Inserts run on an RxJava I/O thread and their errors
 * are only printed. The three reads call the DAO directly on the caller's thread, and Room by
 * default rejects queries made on the main thread, so those must be called from a background
 * thread.
 */
package com.dalmetor.network.db;

import com.dalmetor.network.bean.DisplayRecord;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DisplayRecordHelper {
    /**
     * Initialised when the class is first used, which opens the database through
     * AdDatabase.getInstance, so AdManager's context must exist by then.
     */
    private static DisplayRecordDao dao = AdDatabase.getInstance().displayRecordDao();

    public static void insertRecord(DisplayRecord record) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // The emitted "result" string only signals that the insert finished; the empty
                // onResult ignores it.
                dao.insert(record);
                emitter.onNext("result");
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        onResult(s);
                    }

                    public void onResult(String s) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    public static long getLastShowTime(String position, String action) {
        return dao.getLastShowTime(position, action);
    }

    /**
     * Newest show time among records whose action is anything other than "normal", the default
     * action of AdConfig.Builder.
     */
    public static long getLastShowTimeExcludingNormal() {
        return dao.getLastShowTimeExcludingAction("normal");
    }

    public static int countTodayShows(String position, String action) {
        return dao.countTodayShows(position,action);
    }

}
