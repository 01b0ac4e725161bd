/*
 * Builds a themed dialog with no title bar from the alertdialog layout. The Builder collects
 * settings through chained setters, each returning the same Builder. create() inflates the layout,
 * shows the external-storage screenshot in its image view, fills in the message and wires the
 * confirm and cancel buttons. Each button handler forwards to the stored DialogInterface listener,
 * passing the dialog and the matching BUTTON_POSITIVE or BUTTON_NEGATIVE code.
 */
package com.caltaren.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Holds the values until create() reads them. The int overloads resolve a resource id through
	 * context.getText and cast the result, so the resource text must be a plain String or the cast
	 * throws ClassCastException.
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private int imageID;
		/**
		 * Package-private because the anonymous click handlers built in create() read them when a
		 * button is pressed, not when the dialog is built.
		 */
		DialogInterface.OnClickListener
				positiveButtonClickListener, negativeButtonClickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setImage(int imageID){
			this.imageID = imageID;
			return this;
		}
		

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog must exist before the handlers are built, because each handler passes
			// this same instance to its listener.
			final CustomDialog dialog = new CustomDialog(context, R.style.Theme_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.alertdialog, null);
			// Attaches the layout with full width and a fixed height of 250 pixels, which also
			// gives the layout the LayoutParams that are reused when the content view is set
			// below.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 250));
			

			ImageView shareImage = ((ImageView) layout.findViewById(R.id.shareImage));
			String screenshotPath = Environment.getExternalStorageDirectory()
					+ "/screenshot.png";
			// decodeFile returns null when the file is missing or unreadable, and the image view
			// is then given a null bitmap and shows nothing.
			Bitmap bit = BitmapFactory.decodeFile(screenshotPath);
			shareImage.setImageBitmap(bit);// 设置Bitmap图片
			
			// set the dialog message
			if (message != null) {
				TextView msgText = ((TextView) layout
						.findViewById(R.id.shareMessage));
				msgText.setText(message);
			}
			// set the positive btn
			if (positiveButtonClickListener != null) {
				Button confirm = (Button) layout
						.findViewById(R.id.comfirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// set the negative btn
			if (negativeButtonClickListener != null) {
				Button cancel = (Button) layout
						.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			
			// Sets the layout again as the sole content with the width-filling, 250-pixel-high
			// params it received above, so the dialog keeps that size.
			dialog.setContentView(layout, layout.getLayoutParams());
			return dialog;
		}
	}
}
