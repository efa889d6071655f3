/*
 * Polls the CellScanner's pollTarget with the current time in a loop for as long as its polling
 * flag is true, sleeping pollInterval milliseconds between polls. Clearing polling ends the loop
 * after the current sleep.
 */
package com.autonavi.tbt;

public final class SignalPollThread extends Thread {
   private CellScanner scanner;

   SignalPollThread(CellScanner scanner) {
      this.scanner = scanner;
   }

   public final void run() {
      try {
         while(this.scanner.polling) {
            CellScanner.poll(this.scanner, this.scanner.pollTarget, 1, System.currentTimeMillis());

            try {
               Thread.sleep(this.scanner.pollInterval);
            } catch (Exception e) {
               ;
            }
         }
      } catch (Exception e) {
         ;
      }

   }
}
