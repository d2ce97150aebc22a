package com.mivorio.dev623844.app686905;

import android.content.Context;

final class IndexPreferences {
	private IndexPreferences() {
	}

	/** The stored start index of the photo index, -1 when none is stored. */
	static int getStartIndex(Context context) {
		// Private preferences file; a missing file or key gives -1.
		return context.getSharedPreferences("IndexPreferences", Context.MODE_PRIVATE).getInt("start_index", -1);
	}
}
