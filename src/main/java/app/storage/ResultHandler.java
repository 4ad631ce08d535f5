/*
 * Serves as a single callback object behind several interfaces, and each interface method casts
 * the captured primary, secondary and config values to the types it needs. Most methods just
 * forward those values to a static handler. apply does real work: with kind 0 it passes an
 * ActivityManager on, and with any other kind it turns a cursor of dropped-event counts into a
 * metrics object. That object groups the counts by log source and adds a time window, the
 * database's current and maximum size, and a value read from the store. The constructor caller
 * must supply values that fit the interface through which the instance will be invoked.
 */
package app.storage;

import android.app.Activity;
import android.app.ActivityManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import b2.c_2;
import b2.d_2;
import b2.f_2;

import c2.a_2;

import com.applovin.impl.g4_2;
import com.applovin.impl.mediation.MediationServiceImpl;
import com.applovin.impl.q2_2;
import com.google.android.ump.ConsentInformation;
import com.monetization.ads.mediation.nativeads.MediatedNativeAd;
import com.yandex.mobile.ads.impl.a8_2;
import com.yandex.mobile.ads.impl.bd1;
import com.yandex.mobile.ads.impl.dz0;
import com.yandex.mobile.ads.impl.ed;
import com.yandex.mobile.ads.impl.j71;
import com.yandex.mobile.ads.impl.nr0;
import com.yandex.mobile.ads.impl.ox0;
import com.yandex.mobile.ads.impl.rr0;
import com.yandex.mobile.ads.impl.x51;
import com.yandex.mobile.ads.impl.zv0;
import com.yandex.mobile.ads.impl.zy;

import f2.e_2;
import f2.j_2;
import f2.k_2;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.screenshot.impl.a0_2;
import io.appmetrica.analytics.screenshot.impl.d0_2;
import io.appmetrica.analytics.screenshot.impl.m_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class ResultHandler
implements FunctionWithThrowable,
g4_2.a_2,
ConsentInformation.OnConsentInfoUpdateSuccessListener,
dz0.a_2,
ox0.a_2,
nr0.a_2,
k_2.a_2 {
    /**
     * Read only by apply: 0 selects the ActivityManager branch and any other value selects the
     * cursor branch.
     */
    public final int kind;
    /**
     * What these three hold differs per callback, since each method casts them to different types.
     */
    public final Object primary;
    public final Object secondary;
    public final Object config;

    public ResultHandler(Object primary, Object secondary, Object config, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.config = config;
    }

    @Override
    public final void a(a8_2 response) {
        x51 listener = (x51)this.config;
        j71.c((MediatedNativeAd)this.primary, (j71)this.secondary, listener, response);
    }

    @Override
    public final Object apply(Object input) {
        Object config = this.config;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (this.kind) {
            default: {
                // Groups dropped events by log source, then adds the time window and storage metrics
                Cursor cursor = (Cursor)input;
                k_2 store = (k_2)primary;
                HashMap droppedBySource;
                // Each row holds the log source in column 0, a numeric drop reason in column 1 and
                // a count in column 2. The map taken from secondary is what this loop fills.
                while (true) {
                    boolean moveToNext = cursor.moveToNext();
                    droppedBySource = (HashMap)secondary;
                    if (!moveToNext) {
                        break;
                    }
                    String source = cursor.getString(0);
                    int reasonNumber = cursor.getInt(1);
                    c_2.a_2 reason = c_2.a_2.REASON_UNKNOWN;
                    // Compares the stored number with each known reason in turn. A number that
                    // matches none of them is logged and counted under REASON_UNKNOWN instead of
                    // being skipped.
                    if (reasonNumber != reason.getNumber()) {
                        c_2.a_2 candidate = c_2.a_2.MESSAGE_TOO_OLD;
                        if (reasonNumber != candidate.getNumber()) {
                            candidate = c_2.a_2.CACHE_FULL;
                            if (reasonNumber != candidate.getNumber()) {
                                candidate = c_2.a_2.PAYLOAD_TOO_BIG;
                                if (reasonNumber != candidate.getNumber()) {
                                    candidate = c_2.a_2.MAX_RETRIES_REACHED;
                                    if (reasonNumber != candidate.getNumber()) {
                                        candidate = c_2.a_2.INVALID_PAYLOD;
                                        if (reasonNumber != candidate.getNumber()) {
                                            candidate = c_2.a_2.SERVER_ERROR;
                                            if (reasonNumber != candidate.getNumber()) {
                                                a_2.a("SQLiteEventStore", "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonNumber);
                                            } else {
                                                reason = candidate;
                                            }
                                        } else {
                                            reason = candidate;
                                        }
                                    } else {
                                        reason = candidate;
                                    }
                                } else {
                                    reason = candidate;
                                }
                            } else {
                                reason = candidate;
                            }
                        } else {
                            reason = candidate;
                        }
                    }
                    long count = cursor.getLong(2);
                    // The first row for a source creates its list and later rows append to it, so
                    // two rows for one source with different reasons become two entries in the
                    // same list.
                    if (!droppedBySource.containsKey(source)) {
                        droppedBySource.put(source, new ArrayList());
                    }
                    ((List)droppedBySource.get(source)).add(new c_2(count, reason));
                }
                Iterator iterator = droppedBySource.entrySet().iterator();
                b2.a_2.a_3 builder;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    builder = (b2.a_2.a_3)config;
                    if (!hasNext) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry)iterator.next();
                    int initMarker = d_2.c;
                    new ArrayList();
                    String key = (String)entry.getKey();
                    List value = (List)entry.getValue();
                    // Each source becomes one entry in the builder's list, and that entry wraps
                    // the source's list as a read-only view.
                    d_2 sourceMetrics = new d_2(key, Collections.unmodifiableList(value));
                    builder.b.add(sourceMetrics);
                }
                long now = store.c.a();
                SQLiteDatabase database = store.g();
                // If the query throws, endTransaction in the finally block rolls back because
                // setTransactionSuccessful was never reached, and the exception then propagates.
                database.beginTransaction();
                f_2 timeWindow;
                try {
                    // Only the first row of global_log_event_state is read, and the current time
                    // captured above is passed in with it.
                    timeWindow = (f_2)k_2.w(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new j_2(now));
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                builder.a = timeWindow;
                long pageCount = store.g().compileStatement("PRAGMA page_count").simpleQueryForLong();
                // The current size is page size times page count; for example, 4096-byte pages and
                // 250 pages give 1,024,000 bytes.
                long currentSize = store.g().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                long maxSize = e_2.a.b;
                b2.e_2 storageMetrics = new b2.e_2(currentSize, maxSize);
                builder.c = new b2.b_2(storageMetrics);
                builder.d = store.f.get();
                // The builder's source list is wrapped read-only as it goes into the result.
                return new b2.a_2(builder.a, Collections.unmodifiableList(builder.b), builder.c, builder.d);
            }
            // Case 0 has no body and leaves the switch. The default branch always returns, so only
            // kind 0 reaches the ActivityManager code below.
            case 0: 
        }
        m_2 screenshotConfig = (m_2)config;
        ActivityManager manager = (ActivityManager)input;
        // In this branch input is the ActivityManager, and the three captured values pass through
        // unchanged.
        return a0_2.a((d0_2)primary, (a0_2)secondary, screenshotConfig, manager);
    }

    @Override
    public final void invoke(Object object) {
        zv0 listener = (zv0)this.config;
        // The argument must be an ed instance, or the cast throws ClassCastException.
        ed event = (ed)object;
        zy.S((ed.a_2)this.primary, (rr0)this.secondary, listener, event);
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // Runs once consent information has been updated, passing the captured activity and
        // callback on with primary.
        com.applovin.impl.privacy.cmp.a_2.c((com.applovin.impl.privacy.cmp.a_2)this.primary, (Activity)this.secondary, (com.applovin.impl.privacy.cmp.a_2.a_3)this.config);
    }

    @Override
    public void a(JSONObject object) {
        // Forwards the JSON result together with the captured latch and list.
        bd1.b((bd1)this.primary, (CountDownLatch)this.secondary, (ArrayList)this.config, object);
    }

    @Override
    public void a(Object object) {
        com.applovin.impl.mediation.ads.a_2.a_3 listener = (com.applovin.impl.mediation.ads.a_2.a_3)this.config;
        // In this callback the argument is expected to be a message string.
        String message = (String)object;
        MediationServiceImpl.f((MediationServiceImpl)this.primary, (q2_2)this.secondary, listener, message);
    }
}
