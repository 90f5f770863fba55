/*
 * Shows one dialog layout in one of three modes: text input, a message with up to three buttons,
 * or a checkbox confirmation. The mode depends on which newInstance factory built the dialog. Each
 * factory stores its settings, including promptType, in the arguments bundle. onCreateView reads
 * them back, hides every icon, message, text box, checkbox, button and divider that was not
 * supplied, and sets up the text box for input mode. Callers attach listeners through the setters.
 * Button handlers report to the text and boolean listeners and the matching DialogInterface
 * listener, then dismiss. Edits to the text decide whether the dialog can be cancelled.
 */
package com.soldadex.tyte.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.soldadex.tyte.R;
import com.soldadex.tyte.utils.UIHelper;

public class PromptDialogFragment extends DialogFragment implements DialogInterface {
  /**
   * Values stored under "promptType"; onCreateView throws on any other value.
   */
  static final int INPUT = 0;
  static final int MESSAGE = 1;
  static final int CHECKBOX = 2;

  @BindView(R.id.icon) ImageView iconImageView;
  @BindView(R.id.title) TextView titleTextView;
  @BindView(R.id.message) TextView messageTextView;
  @BindView(R.id.text) EditText editText;
  @BindView(R.id.checkbox) CheckBox checkbox;
  @BindView(R.id.cancel_button) TextView cancelButton;
  @BindView(R.id.divider1) View divider1;
  @BindView(R.id.neutral_button) TextView neutralButton;
  @BindView(R.id.divider2) View divider2;
  @BindView(R.id.ok_button) TextView okButton;

  DialogInterface.OnClickListener positiveButtonListener;
  DialogInterface.OnClickListener negativeButtonListener;
  DialogInterface.OnClickListener neutralButtonListener;

  UIHelper.SimpleTextInputListener listener;
  UIHelper.SimpleBooleanInputListener cblistener;

  String presetText;

  /**
   * Checkbox mode. The title and cbpreset are always stored, while null optional titles are left
   * out so onCreateView hides those parts. No icon id is stored, so it reads back as 0 and the
   * icon is hidden.
   */
  public static PromptDialogFragment newInstance(CharSequence title, CharSequence message, CharSequence cbtext, boolean cbpreset, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle) {
    PromptDialogFragment dialogFragment = new PromptDialogFragment();
    Bundle args = new Bundle();
    args.putCharSequence("title", title);
    if (message != null) args.putCharSequence("message", message);
    if (cbtext != null) args.putCharSequence("cbtext", cbtext);
    args.putBoolean("cbpreset", cbpreset);
    if (positiveButtonTitle != null) args.putCharSequence("positiveButtonTitle", positiveButtonTitle);
    if (negativeButtonTitle != null) args.putCharSequence("negativeButtonTitle", negativeButtonTitle);
    args.putInt("promptType", CHECKBOX);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Input mode. Every value is stored even when null. No message, negative or neutral title is
   * stored, so only the OK button and the text box stay visible.
   */
  public static PromptDialogFragment newInstance(CharSequence title, CharSequence positiveButtonTitle, CharSequence presetText, int textBoxLines, int maxLength) {
    PromptDialogFragment dialogFragment = new PromptDialogFragment();
    Bundle args = new Bundle();
    args.putCharSequence("title", title);
    args.putCharSequence("positiveButtonTitle", positiveButtonTitle);
    args.putCharSequence("presetText", presetText);
    args.putInt("textBoxLines", textBoxLines);
    args.putInt("maxLength", maxLength);
    args.putInt("promptType", INPUT);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Message mode. An iconResId of 0 hides the icon, and any null title hides its button.
   */
  public static PromptDialogFragment newInstance(int iconResId, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, CharSequence neutralButtonTitle) {
    PromptDialogFragment dialogFragment = new PromptDialogFragment();
    Bundle args = new Bundle();
    args.putInt("iconResID", iconResId);
    args.putCharSequence("title", title);
    if (message != null) args.putCharSequence("message", message);
    if (positiveButtonTitle != null) args.putCharSequence("positiveButtonTitle", positiveButtonTitle);
    if (negativeButtonTitle != null) args.putCharSequence("negativeButtonTitle", negativeButtonTitle);
    if (neutralButtonTitle != null) args.putCharSequence("neutralButtonTitle", neutralButtonTitle);
    args.putInt("promptType", MESSAGE);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The title bar is removed before the layout is inflated and returned.
    if (getDialog().getWindow() != null) getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
    View view = inflater.inflate(R.layout.dialog_prompt, container, false);
    ButterKnife.bind(this, view);
    Bundle args = getArguments();
    int iconResId = args.getInt("iconResID");
    // getInt returns 0 for a missing key, which is why factories that store no icon end up hiding
    // it.
    if (iconResId != 0) iconImageView.setImageResource(iconResId); else iconImageView.setVisibility(View.GONE);
    titleTextView.setText(args.getCharSequence("title"));
    CharSequence message = args.getCharSequence("message");
    if (message != null) messageTextView.setText(message); else messageTextView.setVisibility(View.GONE);
    // cbtext defaults to "" and cbpreset to false when absent, so the checkbox is always safe to
    // set up even in modes that hide it below.
    checkbox.setText(args.getCharSequence("cbtext", ""));
    checkbox.setChecked(args.getBoolean("cbpreset", false));

    switch (args.getInt("promptType")) {
      case INPUT:
        checkbox.setVisibility(View.GONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setVerticalScrollBarEnabled(true);
        // The length filter rejects typing beyond maxLength characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(args.getInt("maxLength"))});
        // A null preset becomes "", so setText gets a value and textChanged always has a non-null
        // string to compare against.
        presetText = args.getCharSequence("presetText") != null ? args.getCharSequence("presetText").toString() : "";
        editText.setText(presetText);
        editText.setLines(args.getInt("textBoxLines"));
        break;

      case MESSAGE:
        checkbox.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        break;

      case CHECKBOX:
        editText.setVisibility(View.GONE);
        break;

      default:
        throw new RuntimeException("Unknown prompt type!");
    }

    CharSequence positiveButtonTitle = args.getCharSequence("positiveButtonTitle");
    // divider2 hides with the OK button, divider1 with the cancel button, and divider2 again with
    // the neutral button. Example: a message with only a positive title hides cancel, neutral and
    // both dividers.
    if (positiveButtonTitle != null) okButton.setText(positiveButtonTitle);
    else {
      divider2.setVisibility(View.GONE);
      okButton.setVisibility(View.GONE);
    }

    CharSequence negativeButtonTitle = args.getCharSequence("negativeButtonTitle");
    if (negativeButtonTitle != null) cancelButton.setText(negativeButtonTitle);
    else {
      divider1.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);
    }

    CharSequence neutralButtonTitle = args.getCharSequence("neutralButtonTitle");
    if (neutralButtonTitle != null) neutralButton.setText(neutralButtonTitle);
    else {
      divider2.setVisibility(View.GONE);
      neutralButton.setVisibility(View.GONE);
    }

    Window window = getDialog().getWindow();
    // A transparent window background lets only the layout's own background show.
    if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    return view;
  }

  @OnTextChanged(R.id.text)
  public void textChanged(Editable text) {
    // The dialog can be dismissed by back or an outside tap only while the text is blank after
    // trimming or equals the preset. Example: with preset "abc", typing "abcd" blocks cancelling,
    // and deleting back to "abc" or to "  " allows it again.
    setCancelable(text.toString().trim().length() == 0 || text.toString().equals(presetText));
  }

  /**
   * Reports null to both input listeners, meaning no answer, then dismisses. It does not call
   * negativeButtonListener, unlike onCancel.
   */
  @Override
  public void cancel() {
    if (listener != null) listener.onSimpleTextInput(null);
    if (cblistener != null) cblistener.onSimpleBooleanInput(null);
    dismiss();
  }

  @OnClick(R.id.ok_button)
  public void onOk() {
    // The text is passed untrimmed. The checkbox state is reported even in modes that hide the
    // checkbox, where it holds cbpreset or false. Listeners run in a fixed order: text, boolean,
    // then positive.
    if (listener != null) listener.onSimpleTextInput(editText.getText().toString());
    if (cblistener != null) cblistener.onSimpleBooleanInput(checkbox.isChecked());
    if (positiveButtonListener != null) positiveButtonListener.onClick(this, BUTTON_POSITIVE);
    dismiss();
  }

  @OnClick(R.id.cancel_button)
  @SuppressWarnings("unused")
  public void onCancel() {
    // null tells the input listeners that the user declined.
    if (listener != null) listener.onSimpleTextInput(null);
    if (cblistener != null) cblistener.onSimpleBooleanInput(null);
    if (negativeButtonListener != null) negativeButtonListener.onClick(this, BUTTON_NEGATIVE);
    dismiss();
  }

  @OnClick(R.id.neutral_button)
  @SuppressWarnings("unused")
  public void onNeutral() {
    // The neutral button notifies neither the text listener nor the boolean listener.
    if (neutralButtonListener != null) neutralButtonListener.onClick(this, BUTTON_NEUTRAL);
    dismiss();
  }

  /**
   * Listeners live only in these fields and are not stored in the arguments bundle.
   */
  public void setListener(UIHelper.SimpleTextInputListener listener) {
    this.listener = listener;
  }

  public void setListener(UIHelper.SimpleBooleanInputListener cblistener) {
    this.cblistener = cblistener;
  }

  public void setPositiveButtonListener(OnClickListener listener) {
    this.positiveButtonListener = listener;
  }

  public void setNegativeButtonListener(OnClickListener listener) {
    this.negativeButtonListener = listener;
  }

  public void setNeutralButtonListener(OnClickListener listener) {
    this.neutralButtonListener = listener;
  }
}
