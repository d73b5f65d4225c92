// Stand-in for the maker's foundation rpc reply type (scrambled name kept).
package com.didichuxing.foundation.rpc;

public interface i {
}
