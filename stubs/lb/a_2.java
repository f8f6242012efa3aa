// Stand-in for React Native's ReactModuleInfoProvider (react-android) under its short name.
package lb;

import com.facebook.react.module.model.ReactModuleInfo;
import java.util.Map;

public interface a_2 {
  Map<String, ReactModuleInfo> getReactModuleInfos();
}
