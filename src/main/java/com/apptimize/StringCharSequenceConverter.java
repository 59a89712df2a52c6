/*
 * Converts between String and CharSequence: serialize calls toString, and deserialize returns the
 * same String, which already is a CharSequence.
 */
package com.apptimize;

public class StringCharSequenceConverter implements ActionBinding<String, CharSequence> {
	@Override
	public String serialize(CharSequence value) {
		return value.toString();
	}

	@Override
	public CharSequence deserialize(String value) {
		return value;
	}

	@Override
	public Class<String> getInputType() {
		return String.class;
	}

	@Override
	public Class<CharSequence> getOutputType() {
		return CharSequence.class;
	}
}
