/*
 * Sets a status label's text and colour for a feature request. setStatus picks the string and
 * default colour resource for each status, and applyStatusColor uses the given colour string when
 * there is one, else that default.
 */
package ai.belmetor.featuresrequest.utils;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.models.FeatureRequestPayload;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public abstract class StatusViewHelper {

	/**
	 * A non-null color must be a format Color.parseColor accepts, such as "#RRGGBB", or it throws
	 * IllegalArgumentException.
	 */
	private static void applyStatusColor(String color, TextView target, Context context, int defaultColorRes) {
		if (color != null) {
			TextViewColorUtils.setTextColor(target, Color.parseColor(color));
		} else {
			TextViewColorUtils.setTextColor(target, ContextCompat.getColor(context, defaultColorRes));
		}
	}

	public static void setStatus(FeatureRequestPayload.FeatureStatus status, String color, TextView target, Context context) {
		// A null target is ignored, but status must be non-null, since switching on a null enum
		// throws NullPointerException.
		if (target == null) {
			return;
		}
		switch (status) {
			case Open:
				target.setText(R.string.ib_feature_rq_status_open);
				// Open uses the same default colour resource as Planned.
				applyStatusColor(color,target, context, R.color.ib_fr_color_planned);
				break;
			case Completed:
				target.setText(R.string.ib_feature_rq_status_completed);
				applyStatusColor(color,target, context, R.color.ib_fr_color_completed);
				break;
			case InProgress:
				target.setText(R.string.ib_feature_rq_status_inprogress);
				applyStatusColor(color,target, context, R.color.ib_fr_color_in_progress);
				break;
			case MaybeLater:
				target.setText(R.string.ib_feature_rq_status_maybe_later);
				applyStatusColor(color,target, context, R.color.ib_fr_color_maybe_later);
				break;
			case Planned:
				target.setText(R.string.ib_feature_rq_status_planned);
				applyStatusColor(color,target, context, R.color.ib_fr_color_planned);
				break;
			// Any other status leaves the text and colour unchanged.
			default:
				break;
		}
	}
}
