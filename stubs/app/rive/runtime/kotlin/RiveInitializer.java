// Stand-in for the Rive renderer's androidx.startup initializer. The served Rive needs AndroidX
// newer than this build's aapt links, and a renderer is not rebuilt here: it starts nothing.
package app.rive.runtime.kotlin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class RiveInitializer implements Initializer<Boolean> {
	@NonNull
	@Override
	public Boolean create(@NonNull Context context) {
		return Boolean.FALSE;
	}

	@NonNull
	@Override
	public List<Class<? extends Initializer<?>>> dependencies() {
		return Collections.emptyList();
	}
}
