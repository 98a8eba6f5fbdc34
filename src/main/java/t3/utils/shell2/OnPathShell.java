package t3.utils.shell2;

import t3.utils.PathSearch;

public class OnPathShell extends ShellSource {

    public OnPathShell() {

        super(DriverLocationType.ON_PATH, ShellVersion.AUTO);
    }

    @Override
    public String getPath() {

        // Has no fixed location; the path is only known once locate searches PATH.
        return "";
    }
    
    @Override
    public String locate() throws ShellException {
        
        // Searches for the shell under its own name, "mongosh" (the name the bundled shell has
        // too), and rejects an empty result.
        String path = PathSearch.find("mongosh");
        
        if (path.isEmpty()) {
            
            throw new ShellException(getType(), path, "The executable cannot be found.");
        }
        
        return path;
    }

    @Override
    public String getDisplayName() {

        return "On Path";
    }
}
