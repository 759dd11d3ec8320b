/*
 * Callbacks for one ad request: either a prepared AdContainer or notice that no ad was found.
 */
package com.elbelor.sdk;

public interface AdListener {
    void adPrepared(AdContainer container);
    void adNotFound();
}
