/*
 * Holds two callback contracts. The location manager has init and release for its lifecycle,
 * register and unregister for listeners, and a request for the current location. The listener
 * receives either an Address or a timeout and shows or hides a progress indicator.
 */
package com.dravilia.buyer.listener;

import com.dravilia.buyer.model.Address;

public interface ILocation {

    public interface ILocalManager {
        public void init();
        public void release();
        public void getCurrentLocal(final ILocalManagerListener listener, boolean changeAddress);
        public void notifyAllListener();
        public void register(final ILocalManagerListener listener);
        public void unregister(final ILocalManagerListener listener);
    }

    public interface ILocalManagerListener {
        void onLocationChanged(Address address);
        void onLocationTimeout();
        boolean isProgressShow();
        void onProgressShow();
        void onProgressHide();
    }
}
