package com.apptimize;

public class StringCharSequenceConverter implements ActionBinding<String, CharSequence> {
	@Override
	public String fromCharSequence(CharSequence value) {
		return value.toString();
	}

	@Override
	public CharSequence toCharSequence(String value) {
		return value;
	}

	@Override
	public Class<String> getStringType() {
		return String.class;
	}

	@Override
	public Class<CharSequence> getCharSequenceType() {
		return CharSequence.class;
	}
}
