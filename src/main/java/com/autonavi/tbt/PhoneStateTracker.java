/*
 * Copies telephony callbacks into a shared CellInfoHolder so other code can read the latest radio
 * state. Service-state changes set inService and, when in service, mcc and mnc. Signal changes
 * store a dBm value in signalStrength. Cell-location changes store the location together with the
 * time it arrived. Each callback catches any Exception, so a bad reading leaves the holder's older
 * values in place and nothing reaches the caller.
 */
package com.autonavi.tbt;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class PhoneStateTracker extends PhoneStateListener {
   private CellInfoHolder cellInfoHolder;

   private PhoneStateTracker(CellInfoHolder holder) {
      this.cellInfoHolder = holder;
   }

   PhoneStateTracker(CellInfoHolder holder, byte unused) {
      this(holder);
   }

   @Override
   public final void onServiceStateChanged(ServiceState state) {
      try {
         // Only in service are mcc and mnc refreshed. If parsing fails, inService is already true
         // while mcc and mnc keep their older values.
         if(state.getState() == ServiceState.STATE_IN_SERVICE) {
            this.cellInfoHolder.inService = true;
            // operator code split into two numeric parts
            String[] operatorCodes = CellInfoHolder.getOperatorCodes(this.cellInfoHolder.telephonyManager);
            this.cellInfoHolder.mcc = Integer.parseInt(operatorCodes[0]);
            this.cellInfoHolder.mnc = Integer.parseInt(operatorCodes[1]);
         } else {
            this.cellInfoHolder.inService = false;
         }

         super.onServiceStateChanged(state);
      } catch (Exception e) {
         ;
      }
   }

   @Override
   public final void onSignalStrengthsChanged(SignalStrength strength) {
      try {
         // isCdma decides the source: the CDMA reading is already in dBm and is stored as is,
         // while the GSM reading is an ASU level that is converted below.
         if(this.cellInfoHolder.isCdma) {
            this.cellInfoHolder.signalStrength = strength.getCdmaDbm();
         } else {
            this.cellInfoHolder.signalStrength = strength.getGsmSignalStrength();
            // 99 means unknown; otherwise convert ASU to dBm
            if(this.cellInfoHolder.signalStrength == 99) {
               this.cellInfoHolder.signalStrength = -1;
            } else {
               // Worked example: ASU 15 gives 15*2-113 = -83 dBm, and ASU 0 gives -113 dBm.
               this.cellInfoHolder.signalStrength = this.cellInfoHolder.signalStrength * 2 - 113;
            }
         }

         super.onSignalStrengthsChanged(strength);
      } catch (Exception e) {
         ;
      }
   }

   @Override
   public final void onCellLocationChanged(CellLocation location) {
      try {
         // The timestamp is stored with the location, so readers can tell how old cellLocation is.
         this.cellInfoHolder.cellLocationTime = System.currentTimeMillis();
         this.cellInfoHolder.cellLocation = location;
         super.onCellLocationChanged(location);
      } catch (Exception e) {
         ;
      }
   }
}
