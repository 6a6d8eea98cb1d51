/*
 * Pairs a repository name with its HawkHostNode and answers the agent-version queries from that
 * node, with no display behaviour.
 */
package COM.TIBCO.hawk.display;

//////////////////////////////////////////////////////////////////////////
/**@(#)RepositoryData
	Name of a repository and the host node it belongs to
*/


public class RepositoryData implements AgentQuery {

  static final String CNAME = RepositoryData.class.getName();
		
  private String _repositoryName;

  private HawkHostNode _hawkHostNode;

  //////////////////////////////////////////////////////////////////////////
  /**RepositoryData
     * Constructor - Initialize the data
   **/
  public RepositoryData(String name, HawkHostNode hhn) {
    _hawkHostNode = hhn;
    _repositoryName = name;
  }
    
  public String toString() { 
    return _repositoryName; 
  }
  
  public String getName() {
    return _repositoryName; 
  }

  public HawkHostNode getHawkHostNode() {
    return _hawkHostNode;
  }

  /**
   * All three queries delegate to the host node, so a null node passed to the constructor makes
   * them throw.
   */
  public boolean is31Agent() {
    return _hawkHostNode.is31Agent();
  }

  public boolean is4XAgent() {
    return _hawkHostNode.is4XAgent();
  }

  public boolean supportTibRV6() {
    return _hawkHostNode.supportTibRV6();
  }

}
