package dimens;

import com.mellador.R;

/**
 * The ids of the two size resources.
 */
public final class SizeValues {
    public static final int FIRST = R.dimen.size_value_first;
    public static final int SECOND = R.dimen.size_value_second;

    private SizeValues() {}
}
