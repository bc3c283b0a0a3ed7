package jp.gartador.sobaman;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The app's activity, noting each move and action its dispatcher gets, with its argument. */
public class RecordingActivity extends RootActivityImpl {
	public final List<String> names = new ArrayList<>();
	public final List<Object> args = new ArrayList<>();

	@Override
	public void onFragmentAction(String sender, String name, Object arg) {
		names.add(name);
		args.add(arg);
		super.onFragmentAction(sender, name, arg);
	}

	/** The Bundle the last action of the name came with. */
	public Bundle argOf(String name) {
		return (Bundle) args.get(names.lastIndexOf(name));
	}
}
