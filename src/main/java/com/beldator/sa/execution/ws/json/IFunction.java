/*
 * Generic callback returning a result of type Res, allowed to throw any exception.
 */
package com.beldator.sa.execution.ws.json;

public interface IFunction<Res>{
	Res Func() throws Exception;
}
