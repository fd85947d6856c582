package com.beldetor.tetherplusplus;

import android.app.Application;
import android.net.wifi.p2p.WifiP2pGroup;

import app.peers.HotSpot;
import app.peers.HotSpotListener;

import runtime.jvm.internal.Checks;
import runtime.jvm.internal.MutablePropertyRef;
import runtime.jvm.internal.Reflect;
import observable.Delegate;
import observable.ObservableProperty;
import property.Property;

/**
 * Observes and maintains references to the {@link HotSpot} and the peer group.
 *
 * The API allows the user to observe the current [HotSpot] and the connected peer group.
 */
public final class TetherApplication extends Application {
    /**
     * Index 0 describes hotspot and index 1 describes peerList. The getters and setters depend on
     * this order.
     */
    public static final Property[] $$delegatedProperties;
    public final Delegate hotspotDelegate;
    public final Delegate peerListDelegate;

    public HotSpotListener listener;

    /**
     * Forwards every hotspot assignment to the current listener. Old and new values are not
     * compared, so setting the same value notifies again.
     */
    public static final class HotspotObserver extends ObservableProperty<HotSpot> {
        public final TetherApplication application;

        @Override
        public void afterChange(Property<?> property, HotSpot oldValue, HotSpot newValue) {
            if (property == null) {
                Checks.parameterIsNull("property");
                throw null;
            }
            HotSpotListener listener = this.application.listener;
            if (listener != null) {
                listener.onTetherStateChanged(newValue);
            }
        }

        /**
         * The first argument is ignored. The initial value is cast to HotSpot, and null passes the
         * cast.
         */
        public HotspotObserver(Object obj, Object initialValue, TetherApplication tetherApplication) {
            super((HotSpot) initialValue);
            this.application = tetherApplication;
        }
    }

    /**
     * Same forwarding rule as HotspotObserver, but for the peer group.
     */
    public static final class PeerListObserver extends ObservableProperty<WifiP2pGroup> {
        public final TetherApplication application;

        @Override
        public void afterChange(Property<?> property, WifiP2pGroup oldValue, WifiP2pGroup newValue) {
            if (property == null) {
                Checks.parameterIsNull("property");
                throw null;
            }
            HotSpotListener listener = this.application.listener;
            if (listener != null) {
                listener.onGroupUpdated(newValue);
            }
        }

        public PeerListObserver(Object obj, Object initialValue, TetherApplication tetherApplication) {
            super((WifiP2pGroup) initialValue);
            this.application = tetherApplication;
        }
    }

    // Property references describing the observed delegates.
    static {
        // Built once per class load and shared by all instances.
        Property[] propertyArr = new Property[2];
        MutablePropertyRef hotspotProperty = new MutablePropertyRef(Reflect.factory.classOf(TetherApplication.class), "hotspot",
                "getHotspot()Lcom/beldetor/tetherplusplus/HotSpot;");
        Reflect.factory.mutableProperty(hotspotProperty);
        propertyArr[0] = hotspotProperty;
        MutablePropertyRef peerListProperty = new MutablePropertyRef(Reflect.factory.classOf(TetherApplication.class), "peerList",
                "getPeerList()Landroid/net/wifi/p2p/WifiP2pGroup;");
        Reflect.factory.mutableProperty(peerListProperty);
        propertyArr[1] = peerListProperty;
        $$delegatedProperties = propertyArr;
    }

    /**
     * Reads the stored value without notifying anyone.
     */
    public final HotSpot getHotspot() {
        Delegate delegate = this.hotspotDelegate;
        Property property = $$delegatedProperties[0];
        ObservableProperty observable = (ObservableProperty) delegate;
        if (property == null) {
            Checks.parameterIsNull("property");
            throw null;
        }
        return (HotSpot) observable.value;
    }

    public final void setHotspot(HotSpot hotSpot) {
        Delegate delegate = this.hotspotDelegate;
        Property property = $$delegatedProperties[0];
        ObservableProperty observable = (ObservableProperty) delegate;
        if (property == null) {
            Checks.parameterIsNull("property");
            throw null;
        }
        // The value is replaced before afterChange runs, so a listener that calls getHotspot sees
        // the new value.
        Object oldValue = observable.value;
        observable.value = hotSpot;
        observable.afterChange(property, oldValue, hotSpot);
    }

    public final WifiP2pGroup getPeerList() {
        Delegate delegate = this.peerListDelegate;
        Property property = $$delegatedProperties[1];
        ObservableProperty observable = (ObservableProperty) delegate;
        if (property == null) {
            Checks.parameterIsNull("property");
            throw null;
        }
        return (WifiP2pGroup) observable.value;
    }

    public final void setPeerList(WifiP2pGroup wifiP2pGroup) {
        Delegate delegate = this.peerListDelegate;
        Property property = $$delegatedProperties[1];
        ObservableProperty observable = (ObservableProperty) delegate;
        if (property == null) {
            Checks.parameterIsNull("property");
            throw null;
        }
        // The store happens before notification, as in setHotspot.
        Object oldValue = observable.value;
        observable.value = wifiP2pGroup;
        observable.afterChange(property, oldValue, wifiP2pGroup);
    }

    /**
     * Null is rejected, and clearListener detaches instead. Only one listener is kept, so a new
     * one replaces the previous one.
     */
    public final void setListener(HotSpotListener hotSpotListener) {
        if (hotSpotListener == null) {
            Checks.parameterIsNull("newListener");
            throw null;
        }
        this.listener = hotSpotListener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public TetherApplication() {
        // Both values start as null, and no listener is told about these initial values.
        this.hotspotDelegate = new HotspotObserver(null, null, this);
        this.peerListDelegate = new PeerListObserver(null, null, this);
    }
}
