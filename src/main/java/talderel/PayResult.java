package talderel;

/**
 * The answer of PayTask.pay, of the form resultStatus={9000};memo={...};result={...}.
 * Only the status code is kept; it is null when the answer has none.
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
