/*
 * Builds a feedback form with first name, last name, message and email fields, and sends the
 * entered feedback by email when the button is pressed. Each field has a text watcher that
 * restores its normal background once it holds text. The email watcher also switches to a red
 * background whenever the text fails the address pattern. On a button press, empty or malformed
 * fields turn red and at most one toast names the first problem found; sending then re-checks
 * network access and each field before composing the message. The subject and recipient come from
 * the shared feedback config, and a missing config entry is reported by toast.
 */
package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

public class FeedbackFragment extends CustomFragment {
	
	/**
	 * Passes the hosting activity to the base fragment; the constructor is package-private, so
	 * only classes in this package can create the fragment.
	 */
	FeedbackFragment(Activity activity) {
		super(activity);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.feedback_fragment, container, false);

        final EditText editTextFirstName = (EditText) view.findViewById(R.id.feedbackFragmentEditTextFirstName);
        final EditText editTextLastName = (EditText) view.findViewById(R.id.feedbackFragmentEditTextLastName);
		final EditText editTextMessage = (EditText) view.findViewById(R.id.feedbackFragmentEditTextMessage);
        final EditText editTextEmail = (EditText) view.findViewById(R.id.feedbackFragmentEditTextEmail);

        // Once the first name holds any text, the red error background set by the send button is
        // replaced by the normal top-row background; clearing the field again leaves the
        // background as it is.
        editTextFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    editTextFirstName.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_top));
                }
            }

        });
        // Same reset as the first name, using the middle-row background.
        editTextLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    editTextLastName.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row));
                }
            }

        });
        // The message box uses the rounded background variant and is likewise reset only once it
        // holds text.
        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    editTextMessage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_cornered));
                }
            }
        });
        // Unlike the other watchers, this one also acts on empty text: each edit sets the normal
        // bottom background if the text matches the address pattern and the red one otherwise, so
        // emptying the field turns it red.
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0 && Utils.isProfileFieldValid(editTextEmail.getText().toString(), "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
                    editTextEmail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_bottom));
                else
                    editTextEmail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_bottom_red));
            }
        });

		Button btnSendEmail = (Button) view.findViewById(R.id.feedbackFragmentButtonSendEmail);
		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are found again by ID from the root view of the clicked button.
				EditText editTextFn = (EditText) v.getRootView().findViewById(R.id.feedbackFragmentEditTextFirstName);
                EditText editTextLn = (EditText) v.getRootView().findViewById(R.id.feedbackFragmentEditTextLastName);
                EditText editTextMsg = (EditText) v.getRootView().findViewById(R.id.feedbackFragmentEditTextMessage);
                EditText editTextEm = (EditText) v.getRootView().findViewById(R.id.feedbackFragmentEditTextEmail);
                // Limits each press to one toast: the first failing check shows its message and
                // later failures only turn their field red. For example, with an empty last name
                // and a bad email, both rows turn red but only the empty-fields message appears.
                boolean flagMessageShown = false;

                if(editTextFn.getText().toString().length() == 0) {
                    editTextFn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_top_red));
                    Toast.makeText(getActivity(), getActivity().getString(R.string.contact_empty_fields_error_message), Toast.LENGTH_LONG).show();
                    flagMessageShown = true;
                }
                if(editTextLn.getText().toString().length() == 0) {
                    editTextLn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_red));
                    if(!flagMessageShown) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.contact_empty_fields_error_message), Toast.LENGTH_LONG).show();
                        flagMessageShown = true;
                    }
                }

                if(editTextMsg.getText().toString().length() == 0) {
                    editTextMsg.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_cornered_red));
                    if(!flagMessageShown) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.contact_empty_fields_error_message), Toast.LENGTH_LONG).show();
                        flagMessageShown = true;
                    }
                }

                // Fails on empty text or text not matching the same pattern the watcher uses; this
                // check has its own message, shown only when no empty-field toast came before it.
                if(editTextEm.getText().toString().length() == 0 || !Utils.isProfileFieldValid(editTextEm.getText().toString(), "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
                    editTextEm.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background_list_row_bottom_red));
                    if(!flagMessageShown) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.contact_email_error_message), Toast.LENGTH_LONG).show();
                    }
                }

				// Sending needs network access, all four fields non-empty and a well-formed email
				// address.
				try {
					// The checks above only mark fields and do not stop the click, so sending is
					// gated by the nested checks below, and an offline device gets the network
					// toast even when fields are invalid.
					if (Utils.isNetworkAvailable(getActivity())) {
                        if(editTextFn.getText().toString().length() != 0){
                            if(editTextLn.getText().toString().length() != 0){
                                if(editTextMsg.getText().toString().length() != 0){
                                    // The subject is the configured feedback subject followed by
                                    // first and last name; the body lists name, email and feedback
                                    // on separate lines, and the configured feedback address is
                                    // passed as the last argument.
                                    if(editTextEmail.getText().toString().length() != 0 && Utils.isProfileFieldValid(editTextEmail.getText().toString(), "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
                                        poster.shareViaEmail(GenericConstants.config.feedback.subject + editTextFn.getText().toString() + " " + editTextLn.getText().toString(), "Name: " + editTextFn.getText().toString() + " " + editTextLn.getText().toString() + "\nEmail: " + editTextEmail.getText().toString() + "\nFeedback: " + editTextMsg.getText().toString(), null, GenericConstants.config.feedback.email);
                                }
                            }
                        }
					} else {
						Toast.makeText(getActivity(), getActivity().getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getActivity().getString(R.string.string_invalid_config), Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * The sharing callbacks required by the base fragment do nothing on this screen.
	 */
	@Override
	public void shareViaFacebook() {
		
	}

	@Override
	public void shareViaLinkedIn() {
		
	}

	@Override
	public void shareViaTwitter() {
		
	}

	@Override
	public void shareViaEmail() {
		
	}

}
