/*
 * Event callbacks for a JSON operation; only Completed and Starting must be implemented, and the
 * other hooks default to no-ops.
 */
package com.beldator.sa.execution.ws.json;

import java.io.IOException;

public interface JSONServiceEvents {

	void Completed(OperationResult operationResult) throws IOException;
	
	void Starting();

	default void onCancelled(OperationResult operationResult) {}

	default void executeResultInBackground(OperationResult operationResult) {}

}
