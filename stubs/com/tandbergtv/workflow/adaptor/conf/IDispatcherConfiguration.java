// Stand-in for the workflow host: a dispatcher's configuration, which the dispatchers only pass on.
package com.tandbergtv.workflow.adaptor.conf;

public interface IDispatcherConfiguration {
}
