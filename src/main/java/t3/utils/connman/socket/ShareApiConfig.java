package t3.utils.connman.socket;

/**
 * An SSL socket that hands every call to another SSL socket, set with {@link #setSocket}. The
 * deferred socket creates the real one only when it connects and then sets it here.
 */
public abstract class ShareApiConfig extends javax.net.ssl.SSLSocket {

	/** The socket calls go to; null until it is set. */
	private javax.net.ssl.SSLSocket socket;

	public void setSocket(final javax.net.ssl.SSLSocket socket) {
		this.socket = socket;
	}

	@Override
	public void addHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener a0) {
		socket.addHandshakeCompletedListener(a0);
	}

	@Override
	public void bind(java.net.SocketAddress a0) throws java.io.IOException {
		socket.bind(a0);
	}

	@Override
	public void close() throws java.io.IOException {
		socket.close();
	}

	@Override
	public void connect(java.net.SocketAddress a0) throws java.io.IOException {
		socket.connect(a0);
	}

	@Override
	public void connect(java.net.SocketAddress a0, int a1) throws java.io.IOException {
		socket.connect(a0, a1);
	}

	@Override
	public java.lang.String getApplicationProtocol() {
		return socket.getApplicationProtocol();
	}

	@Override
	public java.nio.channels.SocketChannel getChannel() {
		return socket.getChannel();
	}

	@Override
	public boolean getEnableSessionCreation() {
		return socket.getEnableSessionCreation();
	}

	@Override
	public java.lang.String[] getEnabledCipherSuites() {
		return socket.getEnabledCipherSuites();
	}

	@Override
	public java.lang.String[] getEnabledProtocols() {
		return socket.getEnabledProtocols();
	}

	@Override
	public java.lang.String getHandshakeApplicationProtocol() {
		return socket.getHandshakeApplicationProtocol();
	}

	@Override
	public java.util.function.BiFunction<javax.net.ssl.SSLSocket, java.util.List<java.lang.String>, java.lang.String> getHandshakeApplicationProtocolSelector() {
		return socket.getHandshakeApplicationProtocolSelector();
	}

	@Override
	public javax.net.ssl.SSLSession getHandshakeSession() {
		return socket.getHandshakeSession();
	}

	@Override
	public java.net.InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	@Override
	public java.io.InputStream getInputStream() throws java.io.IOException {
		return socket.getInputStream();
	}

	@Override
	public boolean getKeepAlive() throws java.net.SocketException {
		return socket.getKeepAlive();
	}

	@Override
	public java.net.InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public java.net.SocketAddress getLocalSocketAddress() {
		return socket.getLocalSocketAddress();
	}

	@Override
	public boolean getNeedClientAuth() {
		return socket.getNeedClientAuth();
	}

	@Override
	public boolean getOOBInline() throws java.net.SocketException {
		return socket.getOOBInline();
	}

	@Override
	public <T> T getOption(java.net.SocketOption<T> a0) throws java.io.IOException {
		return socket.getOption(a0);
	}

	@Override
	public java.io.OutputStream getOutputStream() throws java.io.IOException {
		return socket.getOutputStream();
	}

	@Override
	public int getPort() {
		return socket.getPort();
	}

	@Override
	public int getReceiveBufferSize() throws java.net.SocketException {
		return socket.getReceiveBufferSize();
	}

	@Override
	public java.net.SocketAddress getRemoteSocketAddress() {
		return socket.getRemoteSocketAddress();
	}

	@Override
	public boolean getReuseAddress() throws java.net.SocketException {
		return socket.getReuseAddress();
	}

	@Override
	public javax.net.ssl.SSLParameters getSSLParameters() {
		return socket.getSSLParameters();
	}

	@Override
	public int getSendBufferSize() throws java.net.SocketException {
		return socket.getSendBufferSize();
	}

	@Override
	public javax.net.ssl.SSLSession getSession() {
		return socket.getSession();
	}

	@Override
	public int getSoLinger() throws java.net.SocketException {
		return socket.getSoLinger();
	}

	@Override
	public int getSoTimeout() throws java.net.SocketException {
		return socket.getSoTimeout();
	}

	@Override
	public java.lang.String[] getSupportedCipherSuites() {
		return socket.getSupportedCipherSuites();
	}

	@Override
	public java.lang.String[] getSupportedProtocols() {
		return socket.getSupportedProtocols();
	}

	@Override
	public boolean getTcpNoDelay() throws java.net.SocketException {
		return socket.getTcpNoDelay();
	}

	@Override
	public int getTrafficClass() throws java.net.SocketException {
		return socket.getTrafficClass();
	}

	@Override
	public boolean getUseClientMode() {
		return socket.getUseClientMode();
	}

	@Override
	public boolean getWantClientAuth() {
		return socket.getWantClientAuth();
	}

	@Override
	public boolean isBound() {
		return socket.isBound();
	}

	@Override
	public boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public boolean isConnected() {
		return socket.isConnected();
	}

	@Override
	public boolean isInputShutdown() {
		return socket.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return socket.isOutputShutdown();
	}

	@Override
	public void removeHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener a0) {
		socket.removeHandshakeCompletedListener(a0);
	}

	@Override
	public void sendUrgentData(int a0) throws java.io.IOException {
		socket.sendUrgentData(a0);
	}

	@Override
	public void setEnableSessionCreation(boolean a0) {
		socket.setEnableSessionCreation(a0);
	}

	@Override
	public void setEnabledCipherSuites(java.lang.String[] a0) {
		socket.setEnabledCipherSuites(a0);
	}

	@Override
	public void setEnabledProtocols(java.lang.String[] a0) {
		socket.setEnabledProtocols(a0);
	}

	@Override
	public void setHandshakeApplicationProtocolSelector(java.util.function.BiFunction<javax.net.ssl.SSLSocket, java.util.List<java.lang.String>, java.lang.String> a0) {
		socket.setHandshakeApplicationProtocolSelector(a0);
	}

	@Override
	public void setKeepAlive(boolean a0) throws java.net.SocketException {
		socket.setKeepAlive(a0);
	}

	@Override
	public void setNeedClientAuth(boolean a0) {
		socket.setNeedClientAuth(a0);
	}

	@Override
	public void setOOBInline(boolean a0) throws java.net.SocketException {
		socket.setOOBInline(a0);
	}

	@Override
	public <T> java.net.Socket setOption(java.net.SocketOption<T> a0, T a1) throws java.io.IOException {
		return socket.setOption(a0, a1);
	}

	@Override
	public void setPerformancePreferences(int a0, int a1, int a2) {
		socket.setPerformancePreferences(a0, a1, a2);
	}

	@Override
	public void setReceiveBufferSize(int a0) throws java.net.SocketException {
		socket.setReceiveBufferSize(a0);
	}

	@Override
	public void setReuseAddress(boolean a0) throws java.net.SocketException {
		socket.setReuseAddress(a0);
	}

	@Override
	public void setSSLParameters(javax.net.ssl.SSLParameters a0) {
		socket.setSSLParameters(a0);
	}

	@Override
	public void setSendBufferSize(int a0) throws java.net.SocketException {
		socket.setSendBufferSize(a0);
	}

	@Override
	public void setSoLinger(boolean a0, int a1) throws java.net.SocketException {
		socket.setSoLinger(a0, a1);
	}

	@Override
	public void setSoTimeout(int a0) throws java.net.SocketException {
		socket.setSoTimeout(a0);
	}

	@Override
	public void setTcpNoDelay(boolean a0) throws java.net.SocketException {
		socket.setTcpNoDelay(a0);
	}

	@Override
	public void setTrafficClass(int a0) throws java.net.SocketException {
		socket.setTrafficClass(a0);
	}

	@Override
	public void setUseClientMode(boolean a0) {
		socket.setUseClientMode(a0);
	}

	@Override
	public void setWantClientAuth(boolean a0) {
		socket.setWantClientAuth(a0);
	}

	@Override
	public void shutdownInput() throws java.io.IOException {
		socket.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws java.io.IOException {
		socket.shutdownOutput();
	}

	@Override
	public void startHandshake() throws java.io.IOException {
		socket.startHandshake();
	}

	@Override
	public java.util.Set<java.net.SocketOption<?>> supportedOptions() {
		return socket.supportedOptions();
	}

	@Override
	public String toString() {
		return "delegating " + socket;
	}
}
