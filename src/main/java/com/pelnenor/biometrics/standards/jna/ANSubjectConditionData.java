/*
 * Copies an ANSubjectCondition value to and from a 12-byte native structure of three ints: the
 * status code at 0, the body status code at 4 and the body class code at 8, each converted through
 * its enum.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANSubjectBodyClassCode;
import com.pelnenor.biometrics.standards.ANSubjectBodyStatusCode;
import com.pelnenor.biometrics.standards.ANSubjectCondition;
import com.pelnenor.biometrics.standards.ANSubjectStatusCode;
import com.pelnenor.jna.NStructure;

public class ANSubjectConditionData extends NStructure<ANSubjectCondition> {

	public ANSubjectConditionData() {
		super(4 + 4 + 4);
	}

	@Override
	protected ANSubjectCondition doGetObject() {
		return new ANSubjectCondition(ANSubjectStatusCode.get(getInt(0)), ANSubjectBodyStatusCode.get(getInt(4)), ANSubjectBodyClassCode.get(getInt(8)));
	}

	@Override
	protected void doSetObject(ANSubjectCondition value) {
		// All three null checks run before the first setInt, so a missing code throws without
		// leaving the structure partly written.
		if (value.subjectStatusCode == null) {
			throw new NullPointerException("status code");
		}
		if (value.subjectBodyStatusCode == null) {
			throw new NullPointerException("body status code");
		}
		if (value.subjectBodyClassCode == null) {
			throw new NullPointerException("body class code");
		}
		setInt(0, value.subjectStatusCode.getValue());
		setInt(4, value.subjectBodyStatusCode.getValue());
		setInt(8, value.subjectBodyClassCode.getValue());
	}

}
