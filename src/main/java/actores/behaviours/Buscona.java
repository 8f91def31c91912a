package actores.behaviours;

import jade.core.Agent;
import jade.core.behaviours.CyclicBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.util.Random;

public class Buscona extends Agent{

	/**
	 * Nivel de borrachopez inicial de nuestras queridas “bramas”.
	 */
	private int borracha = 0;

	/**
	 * Posibles “niveles de borracha”
	 */
	private String[] nivel = {"nada","un poquito","muuuuuuuuuuuuuuy"};

	/**
	 * Metodo de setup
	 */
	protected void setup() {
		
		//Registro en las paginas amarillas.
		DFAgentDescription dfd = new DFAgentDescription();
		dfd.setName(getAID());
		ServiceDescription sd = new ServiceDescription();
		sd.setType("tipo-buscona");
		sd.setName(getLocalName());
		dfd.addServices(sd);
		try {
			// A failed registration is only printed; the agent keeps running but the Dj and Ligon
			// searches by "tipo-buscona" will not find it.
			DFService.register(this, dfd);
		} catch (FIPAException fe) {
			fe.printStackTrace();
		}
		// Valor inicial del nivel de borrachopez
		alcoholismoInicial();
		
		// Runs after alcoholismoInicial, so the printed level matches the value the behaviours
		// will use.
		System.out.println("[Agente buscona] " + getLocalName() +" ha entrado al bar, y esta "+ nivel[borracha]+" borracha.");
		
		addBehaviour(new Escuchar());
		addBehaviour(new PedirCopa());
	}
	
	/**
	 * Método para inicializar aleatoriamente el nivel inicial de borrachopez.
	 */
	protected void alcoholismoInicial(){
		Random generador = new Random();
		borracha = generador.nextInt(nivel.length);
	}
	
	/**
	 * CyclicBehaviour para recibir peticiones o mensajes de los ligones o contestar a Dj
	 */
	private class Escuchar extends CyclicBehaviour{

		@Override
		public void action() {
			// Both the DJ's closing notice and a Ligon's approach arrive as CFP, so the sender
			// name is what tells them apart.
			MessageTemplate mt = MessageTemplate.MatchPerformative(ACLMessage.CFP);
			ACLMessage msg = myAgent.receive(mt);
			if (msg != null) {
				// Relies on the DJ agent being launched with the local name "DJ"; any other name
				// is treated as a suitor.
				if (msg.getSender().getLocalName().equals("DJ")) {
					// Mensaje de que el local ha cerrado, por lo agente se planta fuera y se elimina.
					doDelete();
				} else {
					ACLMessage reply = msg.createReply();
					System.out.println("\n[" + getLocalName() + "] Un desconocido esta hablando conmigo, a ver que quiere jiji.");
					// Only level 0 refuses; levels 1 and 2 both propose.
					if (borracha != 0) {
						reply.setPerformative(ACLMessage.PROPOSE);
						System.out.println("\n[" + getLocalName() + "] >>> [" + msg.getSender().getLocalName() + "] Invitame a una copa y me lo pienso.");
					} else {
						reply.setPerformative(ACLMessage.REFUSE);
						System.out.println("\n[" + getLocalName() + "] No eres mi tipo, dejame en paz.!!");
					}
					// doWait suspends the whole agent, so during these 5 seconds PedirCopa cannot
					// run either.
					doWait(5000);
					myAgent.send(reply);
				}

			} else {
				block();
			}

		}
	}
	
	
	/**
	 * El CyclicBehaviour recibe una copa o una rosa de un Ligon como regalo.
	 *
	 */
	private class PedirCopa extends CyclicBehaviour{

		@Override
		public void action() {
			// Gifts are sent as ACCEPT_PROPOSAL, so this never consumes the CFPs meant for
			// Escuchar.
			MessageTemplate mt = MessageTemplate.MatchPerformative(ACLMessage.ACCEPT_PROPOSAL);
			ACLMessage msg = myAgent.receive(mt);
			if(msg != null){
				String contenido = msg.getContent();
				ACLMessage reply = msg.createReply();

				// getContent returns null when a message has no content, and then this call
				// throws.
				if (contenido.equals("rosa")){
					Random generador = new Random();
					// One chance in three (value 0 of 0..2) that a rose is rejected.
					if(generador.nextInt(3)==0){
						reply.setPerformative(ACLMessage.FAILURE);
						System.out.println("[" + getLocalName() + "] Lo siento, pero con una triste rosa no me voy a ir contigo.");
					} else {
						reply.setPerformative(ACLMessage.INFORM);
						System.out.println("[" + getLocalName() + "] " +
								msg.getSender().getLocalName() +", que rosa mas bonita, eres todo un romantico.");
					}

				} else {
						// A Gintonic is always refused; any other drink is accepted.
						if (contenido.equals("Gintonic")) {
							reply.setPerformative(ACLMessage.FAILURE);
							System.out.println("[" + getLocalName() + "] Lo siento, estaba jugando contigo, tengo novio " +
									", pero gracias por el " + contenido + " jeje.");
						}else {
							reply.setPerformative(ACLMessage.INFORM);
							System.out.println("[" + getLocalName() + "] " +
									msg.getSender().getLocalName() + ", veo que te gusta ir al grano ofreciendome un " +contenido);
						}

				}
				// Simulamos unos segundos de acción en el local
				doWait(5000);
				myAgent.send(reply);
			} else{
				block();
			}
			
		}
		
		
	}
	
	/**
	 * Metodo takeDown, la buscona se va de las paginas amarillas y sale del local.
	 */
	protected void takeDown() {
		try {
			DFService.deregister(this);
		}
		catch (FIPAException fe) {
			fe.printStackTrace();
		}
		System.out.println(getLocalName()+" sale disparada del local.");
	}
	
}
