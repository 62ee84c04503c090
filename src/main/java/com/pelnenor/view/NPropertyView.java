/*
 * Builds an editable table of an NObject's properties, one row per property with a label and a
 * widget. setSource stores the object, clears the table and adds a row for each property
 * descriptor. The widget follows the property's Java class: enum types get a spinner, Boolean a
 * checkbox and everything else a single-line text field. Each widget writes user changes straight
 * back through descriptor.setValue on the stored object, and failures there are logged rather than
 * thrown. The constructor also adds a hidden-purpose dummy text field so a real text field can
 * give up focus.
 */
package com.pelnenor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.beans.NTypeDescriptor;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;

@SuppressWarnings("rawtypes")
public final class NPropertyView extends TableLayout {

	private static final String TAG = NPropertyView.class.getSimpleName();
	private NObject object;

	@SuppressLint("NewApi")
	public NPropertyView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public NPropertyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs, 0);
	}

	@SuppressLint("NewApi")
	private void init(AttributeSet attrs, int defStyle) {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setStretchAllColumns(true);

		// make sure is able to lose edit text
		final EditText editTextDummy = new EditText(getContext(), null, android.R.attr.editTextStyle);
		// Being focusable in touch mode lets this field take focus away from a real text field.
		editTextDummy.setFocusableInTouchMode(true);
		editTextDummy.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editTextDummy, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		addView(editTextDummy);
	}

	private void addView(final NPropertyDescriptor descriptor) {
		TableRow row = new TableRow(getContext());
		TextView title = new TextView(getContext());
		title.setText(descriptor.getName());
		Class<?> cls = NType.toClass(descriptor.getPropertyType(), descriptor.getAttributes(), true);
		View view;
		// The class chooses the widget: enums get a spinner, Boolean a checkbox, any other type a
		// text field.
		if (cls.isEnum()) {
			view = createSpinner(descriptor);
		} else if (cls == Boolean.class) {
			view = createCheckBox(descriptor);
		} else {
			view = createEditText(descriptor);
		}
		// Properties carrying the NO_WRITE attribute are shown but disabled.
		view.setEnabled(!descriptor.getAttributes().contains(NAttribute.NO_WRITE));
		row.addView(title);
		row.addView(view);
		addView(row);
	}

	private View createEditText(final NPropertyDescriptor descriptor) {
		Class<?> cls = NType.toClass(descriptor.getPropertyType(), descriptor.getAttributes(), true);
		final EditText widget = new EditText(getContext());
		widget.setHint(descriptor.getName());
		widget.setSingleLine(true);
		// Only Integer properties get a numeric keyboard; other numeric types keep plain text
		// input.
		if (cls == Integer.class) {
			widget.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		widget.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, String.format("Focus %s for %s", hasFocus ? "gained" : "lost", widget.getHint()));
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				} else {
					// Losing focus hides the soft keyboard that gaining focus showed.
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		});
		widget.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text goes to the property as a String even for Integer properties, so
				// conversion is left to descriptor.setValue.
				setValue(descriptor, widget.getText().toString());
			}
		});
		// The text watcher is attached before setText, so setting a non-null initial value also
		// writes it back once as a String.
		Object value = descriptor.getValue(object);
		if (value != null) {
			widget.setText(String.valueOf(value));
		}
		return widget;
	}

	private View createSpinner(final NPropertyDescriptor descriptor) {
		Class<?> cls = NType.toClass(descriptor.getPropertyType(), descriptor.getAttributes(), true);
		Spinner widget = new Spinner(getContext());
		// The adapter lists the enum constants in declaration order, so getPosition on a value
		// gives its index among them.
		final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_spinner_dropdown_item, cls.getEnumConstants());
		widget.setAdapter(adapter);
		widget.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Per-spinner flag so the first selection report, which the spinner makes on its own,
			// is not written to the property.
			private boolean initial = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (initial) {
					initial = false;
					return;
				}
				setValue(descriptor, adapter.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Object value = descriptor.getValue(object);
		if (value != null) {
			// The spinner reports its initial selection to the listener, which ignores that
			// first report. When the value is null, the first constant is shown.
			widget.setSelection(adapter.getPosition(value));
		}
		return widget;
	}

	private View createCheckBox(final NPropertyDescriptor descriptor) {
		final CheckBox widget = new CheckBox(getContext());
		// The listener is attached before setChecked, so a true initial value is written back once
		// through setValue.
		widget.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setValue(descriptor, isChecked);
			}
		});
		Object value = descriptor.getValue(object);
		if (value != null) {
			// A null value leaves the checkbox unchecked.
			widget.setChecked((Boolean) value);
		}
		return widget;
	}

	private void setValue(NPropertyDescriptor descriptor, Object value) {
		try {
			descriptor.setValue(object, value);
		} catch (Exception e) {
			// Errors are only logged, so a widget can keep showing a value the object rejected.
			Log.e(TAG, "", e);
		}
	}

	public void setSource(NObject object) {
		// The object is stored before rows are built because each widget reads its initial value
		// from it.
		this.object = object;
		// Every existing child is removed, including the dummy text field added in init.
		removeAllViews();
		if (object != null) {
			NPropertyDescriptor[] propertyDescriptors = NTypeDescriptor.getProperties(object);
			for (NPropertyDescriptor descriptor : propertyDescriptors) {
				addView(descriptor);
			}
		}
	}

	public NObject getSource() {
		return object;
	}

}
