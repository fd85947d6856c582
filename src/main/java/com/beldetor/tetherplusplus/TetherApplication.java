/*
 * Keeps the current hotspot and peer group as application-wide state and forwards each change to
 * at most one registered HotSpotListener. Each value lives in a Kotlin ObservableProperty delegate
 * whose afterChange calls onTetherStateChanged or onGroupUpdated. The getters and setters reach
 * the delegate with the matching KProperty from delegatedProperties. Both values start as null,
 * and nothing is forwarded while no listener is set.
 */
package com.beldetor.tetherplusplus;

import android.app.Application;
import android.net.wifi.p2p.WifiP2pGroup;

import app.peers.HotSpot;
import app.peers.HotSpotListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * Observes and maintains references to the {@link HotSpot} and the peer group.
 *
 * The API allows the user to observe the current [HotSpot] and the connected peer group.
 */
public final class TetherApplication extends Application {
    /**
     * Index 0 describes hotspot and index 1 describes peerList; the getters and setters below rely
     * on these indices.
     */
    public static final KProperty[] delegatedProperties;
    public final ReadWriteProperty hotspotDelegate;
    public final ReadWriteProperty peerListDelegate;

    /**
     * While this is null, changes are stored but not reported. A listener set later is not told
     * the values already stored.
     */
    public HotSpotListener listener;

    public static final class HotspotObserver extends ObservableProperty<HotSpot> {
        public final TetherApplication application;

        @Override
        public void afterChange(KProperty<?> property, HotSpot oldValue, HotSpot newValue) {
            Intrinsics.checkNotNullParameter(property, "property");
            // The listener is read at the moment of each change, so setListener and clearListener
            // take effect from the next set. ObservableProperty calls afterChange on every set,
            // even when the new value equals the old one.
            HotSpotListener listener = this.application.listener;
            if (listener != null) {
                listener.onTetherStateChanged(newValue);
            }
        }

        public HotspotObserver(Object obj, Object initialValue, TetherApplication tetherApplication) {
            super((HotSpot) initialValue);
            this.application = tetherApplication;
        }
    }

    public static final class PeerListObserver extends ObservableProperty<WifiP2pGroup> {
        public final TetherApplication application;

        @Override
        public void afterChange(KProperty<?> property, WifiP2pGroup oldValue, WifiP2pGroup newValue) {
            Intrinsics.checkNotNullParameter(property, "property");
            // Same rule as the hotspot observer: the group is forwarded only if a listener is
            // registered at the time of the change.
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
        // These references are built once per class load and shared by all instances, because the
        // delegates only use them as property descriptors.
        KProperty[] propertyArr = new KProperty[2];
        MutablePropertyReference1Impl hotspotProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TetherApplication.class), "hotspot",
                "getHotspot()Lcom/beldetor/tetherplusplus/HotSpot;");
        Reflection.mutableProperty1(hotspotProperty);
        propertyArr[0] = hotspotProperty;
        MutablePropertyReference1Impl peerListProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TetherApplication.class), "peerList",
                "getPeerList()Landroid/net/wifi/p2p/WifiP2pGroup;");
        Reflection.mutableProperty1(peerListProperty);
        propertyArr[1] = peerListProperty;
        delegatedProperties = propertyArr;
    }

    public final HotSpot getHotspot() {
        return (HotSpot) this.hotspotDelegate.getValue(this, delegatedProperties[0]);
    }

    public final void setHotspot(HotSpot hotSpot) {
        // Setting the value through the delegate triggers HotspotObserver.afterChange with the new
        // value.
        this.hotspotDelegate.setValue(this, delegatedProperties[0], hotSpot);
    }

    public final WifiP2pGroup getPeerList() {
        return (WifiP2pGroup) this.peerListDelegate.getValue(this, delegatedProperties[1]);
    }

    public final void setPeerList(WifiP2pGroup wifiP2pGroup) {
        // Setting the value through the delegate triggers PeerListObserver.afterChange with the
        // new group.
        this.peerListDelegate.setValue(this, delegatedProperties[1], wifiP2pGroup);
    }

    public final void setListener(HotSpotListener newListener) {
        // Null is rejected here; use clearListener to stop notifications.
        Intrinsics.checkNotNullParameter(newListener, "newListener");
        this.listener = newListener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public TetherApplication() {
        // Both delegates start with a null value and keep a reference back to this application, so
        // they can read its listener.
        this.hotspotDelegate = new HotspotObserver(null, null, this);
        this.peerListDelegate = new PeerListObserver(null, null, this);
    }
}
