// Stand-in for the workflow host: where a dispatcher sends its messages.
package com.tandbergtv.workflow.comm;

public interface IDestination {
}
