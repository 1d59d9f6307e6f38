/*
 * A Runnable that starts the stored intent from the stored context when it runs, so the launch can
 * be handed to anything that executes a Runnable.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable {
   private final Context context;
   private final Intent intent;


   public StartActivityTask(Context context, Intent intent) {
      this.context = context;
      this.intent = intent;
   }

   @Override
   public final void run() {
      this.context.startActivity(this.intent);
   }
}
